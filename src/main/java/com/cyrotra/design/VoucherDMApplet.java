/*
 * Sets up a report designer applet, with a property editor above a report tree on the left and the
 * design canvas under a toolbar on the right. The design, property editor and tree are linked to
 * each other before display. The Generate button serializes the design to XML, prints it and saves
 * it to a file, and repaint paints synchronously instead of queuing a request.
 */
package com.cyrotra.design;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.TreeModel;

import org.w3c.dom.Document;

public class VoucherDMApplet extends Applet
{
    public void init()
    {
        // Whenever its bounds change, this panel stretches its first child to fill it.
        JPanel top = new JPanel() {
            public void setBounds(int x, int y, int width, int height)
            {
                super.setBounds(x,y,width,height);
                if (this.getComponentCount() > 0)
                {
                    Component c = this.getComponent(0);
                    c.setBounds(0,0,this.getWidth(),this.getHeight());
                }
            }
        };
        
        // Created as a ReportDMDesign so that the cast used for building the tree holds; it is
        // final so the button listener can use it.
        final BaseReportDesign design = new ReportDMDesign();
        final PropertyEditor property = new PropertyEditor();
        TreeModel treeModel = null;
        
        try
        {
            // On failure the stack trace is printed and treeModel stays null, yet the tree below
            // is still built with it.
            treeModel = new ReportTreeModel(((ReportDMDesign)design).createReportTree("file:C:\\Projects\\Netsis\\NetDesign\\out.xml"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
        ReportTree tree = new ReportTree(treeModel);
        
        JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(property), new JScrollPane(tree));
        left.setDividerLocation(200);
        
        // Two-way link between design and property editor; the design also keeps the tree
        // component.
        design.propertyEditor = property;
        property.design = design;
        design.reportTreeComponent = tree;
        
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JPanel toolbar = new JPanel();
        toolbar.setMinimumSize(new Dimension(100,30));
        panel.add(toolbar, BorderLayout.NORTH);
        
        JButton btn = new JButton("Generate");
        btn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {   
                Document doc = design.toXML();
                String xml = XMLUtils.xmlDocToString(doc);
                System.out.println(xml);
                try
                {
                    // The output file is overwritten on each click; any failure, including opening
                    // the file, is only printed, and the stream is closed even if the write
                    // throws.
                    FileOutputStream fos = new FileOutputStream("C:\\Temp\\rdl\\r.rdlc");
                    try
                    {
                        // Encoded as UTF-8 regardless of the platform default charset.
                        fos.write(xml.getBytes("utf-8"));
                    }
                    finally
                    {
                        fos.close();
                    }
                }
                catch (Exception ee)
                {
                    ee.printStackTrace();
                }
            }
        });
        toolbar.add(btn);

        JPanel center = new JPanel();
        // Wrapping the design in a FlowLayout panel keeps it at its preferred size, so the scroll
        // pane scrolls it rather than stretching it.
        center.add(design);
        panel.add(new JScrollPane(center), BorderLayout.CENTER);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, panel);
        split.setOneTouchExpandable(true);
        split.setDividerLocation(150);
        
        Dimension minimumSize = new Dimension(100, 50);
        left.setMinimumSize(minimumSize);

        split.setPreferredSize(new Dimension(400, 200));
        this.setLayout(new BorderLayout());
        this.add(split,BorderLayout.CENTER);
    }


    /**
     * Paints at once with the current Graphics instead of scheduling a repaint. getGraphics
     * returns null while the applet is not displayable, and then nothing is painted.
     */
    public void repaint()
    {
        Graphics g = getGraphics();
        if (g != null)
        {
            paint(g);
            // getGraphics creates a fresh context on each call, so it is released here.
            g.dispose();
        }
    }

}
