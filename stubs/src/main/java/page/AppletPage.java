/*
 * Stand-in for the web page that hosts the applets (a browser with the Java plug-in is not to be
 * had here). Like such a page it creates the applet, gives it an AppletStub and an AppletContext,
 * calls init() and start() and shows it in a frame; it runs the page's JavaScript with Rhino, with
 * "applet" bound to the applet, and runs each "javascript:" URL that the applet hands to
 * showDocument in the same script scope, on the thread that calls it.
 *
 * Usage: page.AppletPage <applet class> [page script]
 */
package page;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class AppletPage implements AppletStub, AppletContext {

	static final String JS = "javascript";

	Applet applet;
	Scriptable scope;
	Map<String, InputStream> streams = new HashMap<String, InputStream>();

	public static void main(String[] args) throws Exception {
		// A "javascript:" URL keeps its whole text as its path; it is run, never opened.
		URL.setURLStreamHandlerFactory(protocol -> !JS.equals(protocol) ? null : new URLStreamHandler() {
			protected void parseURL(URL u, String spec, int start, int limit) {
				setURL(u, JS, null, -1, null, null, spec.substring(spec.indexOf(':') + 1), null, null);
			}

			protected URLConnection openConnection(URL u) throws java.io.IOException {
				throw new java.io.IOException("a javascript: URL is run by the page, not opened");
			}
		});
		new AppletPage().open((Applet) Class.forName(args[0]).newInstance(), args.length > 1 ? args[1] : null);
	}

	void open(Applet applet, String script) throws Exception {
		this.applet = applet;
		Context cx = Context.enter();
		try {
			scope = cx.initStandardObjects();
			ScriptableObject.putProperty(scope, "applet", Context.javaToJS(applet, scope));
		} finally {
			Context.exit();
		}
		applet.setStub(this);
		applet.init();
		applet.start();
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame(applet.getClass().getName());
			frame.getContentPane().add(applet);
			frame.setSize(1024, 768);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setVisible(true);
		});
		if (script != null)
			run(new String(Files.readAllBytes(Paths.get(script)), "UTF-8"), script);
	}

	/** Runs JavaScript in the page's scope, on the calling thread. */
	void run(String js, String sourceName) {
		Context cx = Context.enter();
		try {
			cx.evaluateString(scope, js, sourceName, 1, null);
		} finally {
			Context.exit();
		}
	}

	// AppletStub

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		try {
			return new File(".").getAbsoluteFile().toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	public URL getCodeBase() {
		return getDocumentBase();
	}

	public String getParameter(String name) {
		return null;
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	// AppletContext

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
		if (!JS.equals(url.getProtocol())) {
			System.out.println("showDocument: " + url);
			return;
		}
		run(url.getPath(), url.toString());
	}

	public void showDocument(URL url, String target) {
		showDocument(url);
	}

	public void showStatus(String status) {
		System.out.println(status);
	}

	public void setStream(String key, InputStream stream) {
		streams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return streams.get(key);
	}

	public Iterator<String> getStreamKeys() {
		return streams.keySet().iterator();
	}
}
