/*
 * Drives the Main applet the way its hosting page does: pageApplet gives it an AppletStub and
 * AppletContext built as dynamic proxies, and every javascript: URL it passes to showDocument is
 * appended to the shared static page list. Tests open the designer, click its buttons, and answer
 * through setDesignSaveResult, finding dialogs opened on worker threads by polling
 * Window.getWindows. closeWindows disposes every window after each test, so lookups by title or
 * button text in a later test do not hit leftovers, and a test clears page before it reads it.
 */
package com.cyrotra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The applet as the web page uses it: opening the designer, saving, and the page's answer.
 */
public class AppletTest {

	/**
	 * One list data set, Kalemler, with a single Tutar leaf; openLoadsTheSavedDesign passes it to
	 * openDotMatrixVoucher as a file URI, while saveCallsThePageAndItsAnswerClosesTheWindow passes
	 * this XML text itself.
	 */
	static final String META = "<ReportTree><Item name=\"Kalemler\" datasource=\"list\"><Item name=\"Tutar\">Tutar</Item></Item></ReportTree>";

	/** The javascript: URLs that reached the page. */
	static final List<String> page = new ArrayList<String>();

	static {
		// The page runs javascript: URLs; plain Java knows no such protocol.
		URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
			// URL.setURLStreamHandlerFactory throws an Error if it is called a second time in one
			// JVM, so it is installed in the static initializer, which runs once; a javascript:
			// URL here is only built and recorded as text, so opening one is refused.
			protected URLConnection openConnection(URL u) {
				throw new UnsupportedOperationException();
			}
		});
	}

	/**
	 * The AppletStub returns the recording context for getAppletContext and null for every other
	 * call; the context records only showDocument, appending args[0].toString(), for example
	 * "javascript:fisKaydet();", and returns null for everything else.
	 */
	static Main pageApplet() {
		Main applet = new Main();
		AppletContext context = (AppletContext) Proxy.newProxyInstance(AppletContext.class.getClassLoader(), new Class<?>[] { AppletContext.class },
				(proxy, method, args) -> {
					if (method.getName().equals("showDocument"))
						page.add(args[0].toString());
					return null;
				});
		applet.setStub((AppletStub) Proxy.newProxyInstance(AppletStub.class.getClassLoader(), new Class<?>[] { AppletStub.class },
				(proxy, method, args) -> method.getName().equals("getAppletContext") ? context : null));
		return applet;
	}

	/**
	 * Depth-first walk over the whole component tree: each match is added in visiting order, a
	 * parent before its children, and a matching container is still searched inside. Returns out
	 * so a new list can be passed inline.
	 */
	public static <T> List<T> find(Container parent, Class<T> type, List<T> out) {
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c))
				out.add(type.cast(c));
			if (c instanceof Container)
				find((Container) c, type, out);
		}
		return out;
	}

	/**
	 * The first button in find's order whose text equals text exactly; an AssertionError carrying
	 * the text when there is none.
	 */
	static AbstractButton button(Container parent, String text) {
		for (AbstractButton b : find(parent, AbstractButton.class, new ArrayList<AbstractButton>()))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError(text);
	}

	/** Waits for a shown dialog of that title, as another thread opened it. */
	static JDialog dialog(String title) throws InterruptedException {
		// Up to 100 tries 50 ms apart, about five seconds, because the dialog is shown by another
		// thread at a time the test cannot know; only a visible JDialog with an equal title
		// matches.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
		}
		throw new AssertionError(title);
	}

	@AfterEach
	void closeWindows() {
		// Window.getWindows includes dialogs and frames already hidden, so each one from this test
		// is released.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** Loaded again by a class loader of its own, it stands for another program in the same JVM. */
	public static class OtherProgram implements Callable<Object> {
		public Object call() {
			// Reading user.home is a property access that the installed security manager checks.
			return System.getProperty("user.home");
		}
	}

	@Test
	void initInstallsTheSecurityManager() throws Exception {
		// init leaves a CyrotraSecurityManager as the JVM-wide security manager, which then
		// applies to every later test in the same JVM.
		new Main().init();
		assertTrue(System.getSecurityManager() instanceof CyrotraSecurityManager);

		// The program's own code is let through; another program's code is checked as usual.
		assertEquals(new OtherProgram().call(), System.getProperty("user.home"));
		// A null parent means this loader defines OtherProgram afresh from the test classes' own
		// code location, as a class unrelated to the one above; run through a FutureTask on a new
		// thread, its SecurityException comes back wrapped in the ExecutionException thrown by
		// get.
		URLClassLoader other = new URLClassLoader(new URL[] { AppletTest.class.getProtectionDomain().getCodeSource().getLocation() }, null);
		FutureTask<Object> task = new FutureTask<Object>((Callable<Object>) other.loadClass(OtherProgram.class.getName()).newInstance());
		new Thread(task).start();
		ExecutionException denied = assertThrows(ExecutionException.class, task::get);
		assertTrue(denied.getCause() instanceof SecurityException, denied.toString());
	}

	@Test
	void openLoadsTheSavedDesign() throws Exception {
		// The design's Pt values act as grid cells: the textbox at Left 3, Top 2, Width 10, Height
		// 1 shows the hint "[3x2 - 10x1]: Sayın".
		File meta = File.createTempFile("meta", ".xml"), design = File.createTempFile("design", ".rdl");
		try {
			Files.write(meta.toPath(), META.getBytes("UTF-8"));
			Files.write(design.toPath(), ("<Report><Body><ReportItems>"
					+ "<Textbox Name=\"tb_1\"><Left>3Pt</Left><Top>2Pt</Top><Height>1Pt</Height><Value>Sayın</Value><Width>10Pt</Width></Textbox>"
					+ "<List Name=\"Lines\"><Left>0Pt</Left><Top>20Pt</Top><Width>80Pt</Width><Height>1Pt</Height><ReportItems>"
					+ "<Textbox Name=\"db_Tutar_list__1\"><Left>5Pt</Left><Top>0Pt</Top><Height>1Pt</Height><Value>=Fields!Tutar.Value</Value><Width>12Pt</Width></Textbox>"
					+ "</ReportItems></List></ReportItems></Body><PageWidth>136Pt</PageWidth><PageHeight>40Pt</PageHeight></Report>").getBytes("UTF-8"));
			Main applet = pageApplet();
			applet.openDotMatrixVoucher(meta.toURI().toString(), design.toURI().toString(), "Fiş");
			assertTrue(applet.designFrame.isVisible());
			assertEquals("Fiş", applet.designFrame.getTitle());
			List<String> texts = new ArrayList<String>();
			// Hints come in find's depth-first order, so the page's own textbox comes before the
			// one inside the List.
			for (com.cyrotra.design.ReportDMText t : find(applet.designFrame, com.cyrotra.design.ReportDMText.class, new ArrayList<com.cyrotra.design.ReportDMText>()))
				texts.add(t.getHint());
			assertEquals(2, texts.size(), texts.toString());
			assertTrue(texts.get(0).endsWith("[3x2 - 10x1]: Sayın"), texts.toString());
			// The field's hint shows the field name Tutar, not its =Fields!Tutar.Value expression.
			assertTrue(texts.get(1).endsWith("[5x0 - 12x1]: Tutar"), texts.toString());

			// A design that cannot be read shows an error, and an empty layout cannot be saved over it.
			Main broken = pageApplet();
			// The design path is the meta file's URI plus ".yok", a file never created; the open
			// runs on its own thread while this one disposes the "Dizayn Yükleniyor" error dialog
			// and then joins.
			Thread open = new Thread(() -> broken.openDotMatrixVoucher(meta.toURI().toString(), meta.toURI() + ".yok", "Fiş"));
			open.start();
			dialog("Dizayn Yükleniyor").dispose();
			open.join(5000);
			assertFalse(button(broken.designFrame, "Kaydet").isEnabled());
		} finally {
			meta.delete();
			design.delete();
		}
	}

	@Test
	void saveCallsThePageAndItsAnswerClosesTheWindow() throws Exception {
		Main applet = pageApplet();
		// An empty design path opens an empty layout, which saves with a PageWidth of 80Pt.
		applet.openDotMatrixVoucher(META, "", "Fiş");
		applet.setOnSaveButtonClickJS("fisKaydet");
		page.clear();
		// The click runs on the event dispatch thread, and the save must send exactly one
		// javascript: call, built from the name given to setOnSaveButtonClickJS.
		SwingUtilities.invokeAndWait(() -> button(applet.designFrame, "Kaydet").doClick());
		assertTrue(applet.getSavedDesign().contains("<PageWidth>80Pt</PageWidth>"), applet.getSavedDesign());
		assertEquals("[javascript:fisKaydet();]", page.toString());

		// Any answer but OK shows an error and keeps the window.
		Thread answer = new Thread(() -> applet.setDesignSaveResult("HATA"));
		// The answer is given from another thread because the "Dizayn Kaydediliyor" error dialog
		// must be found and dismissed from here before the call returns.
		answer.start();
		dialog("Dizayn Kaydediliyor").dispose();
		answer.join(5000);
		assertTrue(applet.designFrame.isVisible());

		// The OK answer shows no dialog, so it is given on this thread and the frame is hidden by
		// the time it returns.
		applet.setDesignSaveResult("OK");
		assertFalse(applet.designFrame.isVisible());
	}

	@Test
	void standaloneRunnerOpensTheDesigner() {
		// The check runs right after main returns, so the frame titled "Cyrotra Design UI" has to
		// be visible by then.
		StandaloneRunner.main(new String[0]);
		List<String> titles = new ArrayList<String>();
		for (Frame f : Frame.getFrames())
			if (f.isVisible())
				titles.add(f.getTitle());
		assertTrue(titles.contains("Cyrotra Design UI"), titles.toString());
	}
}
