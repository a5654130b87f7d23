/*
 * Integration tests for RemoteWebDriverExt that run one chromedriver process for the whole class
 * and open a fresh remote session on an inline data: page before each test. They check ordinary
 * WebDriver calls, and also overrides that bind installs as Clojure Vars in the class's namespace.
 * After each test, quit resets every such Var root to nil so overrides do not leak between tests,
 * then ends the session. The tests show that a bound Var replaces a method and a nil root restores
 * the base behaviour, that a typed Var is tried before the shared one, and that superX methods
 * reach the base.
 */
package calrolia.ext.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import clojure.java.api.Clojure;
import clojure.lang.RT;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.remote.DesiredCapabilities;

/** Drives headless Chromium through a chromedriver that the tests start on a free loopback port. */
public class RemoteWebDriverExtTest {
    static final String PAGE = "data:text/html,<title>Ext page</title><p id='greeting'>hello</p>"
            + "<ul><li>a</li><li>b</li><li>c</li></ul>";
    static Process chromedriver;
    static URL remote;
    RemoteWebDriverExt driver;

    @BeforeClass
    public static void startChromedriver() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port; the socket is closed before chromedriver starts so
        // that chromedriver can bind the port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        chromedriver = new ProcessBuilder("chromedriver", "--port=" + port)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
        remote = new URL("http://127.0.0.1:" + port);
        // Polls /status up to 100 times at 100 ms intervals, about 10 seconds in all, and returns
        // on the first HTTP 200.
        for (int i = 0; i < 100; i++) {
            try {
                HttpURLConnection status = (HttpURLConnection) new URL(remote, "/status").openConnection();
                if (status.getResponseCode() == 200) {
                    return;
                }
            } catch (java.io.IOException notYet) {
                // not listening yet
            }
            Thread.sleep(100);
        }
        // Reached only if no poll got a 200, which fails setup for every test in the class.
        throw new IllegalStateException("chromedriver did not answer on " + remote);
    }

    @AfterClass
    public static void stopChromedriver() {
        chromedriver.destroy();
    }

    /**
     * Builds a new capabilities object on each call, so the startSession test can check for that
     * exact instance in its recorded calls.
     */
    static DesiredCapabilities capabilities() {
        DesiredCapabilities caps = DesiredCapabilities.chrome();
        java.util.Map<String, Object> options = new java.util.HashMap<>();
        options.put("binary", "/usr/bin/chromium");
        options.put("args", Arrays.asList("--headless", "--no-sandbox", "--disable-gpu",
                "--disable-background-networking", "--disable-component-update", "--disable-sync",
                "--no-first-run"));
        caps.setCapability("chromeOptions", options);
        return caps;
    }

    @Before
    public void open() {
        driver = new RemoteWebDriverExt(remote, capabilities());
        driver.get(PAGE);
    }

    @After
    public void quit() {
        try {
            // Setting every interned Var root to nil clears the overrides a test installed; the
            // finally block still quits the browser session if the eval throws.
            eval("(doseq [v (vals (ns-interns 'calrolia.ext.remote.RemoteWebDriverExt))] (.bindRoot v nil))");
        } finally {
            driver.quit();
        }
    }

    static Object eval(String code) {
        // Reads the string into a form and then evaluates it, so callers pass Clojure source text.
        return Clojure.var("clojure.core", "eval").invoke(Clojure.var("clojure.core", "read-string").invoke(code));
    }

    /** Defines the override as a caller would: a function in the class's namespace, named after the Var. */
    static void bind(String var, String fn) {
        // Interning with a value sets the Var's root, replacing any earlier binding of the same
        // name.
        RT.var("calrolia.ext.remote.RemoteWebDriverExt", var, eval(fn));
    }

    @Test
    public void drivesAPage() {
        assertEquals("Ext page", driver.getTitle());
        assertEquals("hello", driver.findElementById("greeting").getText());
        assertEquals(3, driver.findElementsByTagName("li").size());
        assertEquals(3, driver.findElements(By.tagName("li")).size());
        // Chromedriver returns JavaScript integers as Long, so the expected value is 6L, not 6.
        assertEquals(6L, driver.executeScript("return arguments[0] * 2;", new Object[] {3}));
    }

    @Test
    public void takesAPngScreenshot() {
        byte[] png = ((TakesScreenshot) driver).getScreenshotAs(OutputType.BYTES);
        // The standard eight-byte PNG file signature; only the header is compared, not the image
        // content.
        byte[] signature = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        assertArrayEquals(signature, Arrays.copyOf(png, 8));
    }

    @Test
    public void replacesAMethodUntilUnbound() {
        bind("-getTitle", "(fn [this] (str \"title of \" (.getText (.findElementById this \"greeting\"))))");
        assertEquals("title of hello", driver.getTitle());
        // Binding the root to nil makes getTitle use the base behaviour again.
        bind("-getTitle", "nil");
        assertEquals("Ext page", driver.getTitle());
    }

    @Test
    public void overloadsTryTheTypedVarThenTheSharedOne() {
        eval("(intern 'user 'calls (atom []))");
        // While this typed Var is bound, findElement(By) records ["typed" by]. Once it is unbound,
        // the shared Var records [by]. The two-string overload goes straight to the shared Var and
        // records ["id" "greeting"].
        bind("-findElement-By", "(fn [this by] (swap! user/calls conj [\"typed\" by]) nil)");
        bind("-findElement", "(fn [this & args] (swap! user/calls conj (vec args)) nil)");
        By by = By.id("greeting");
        driver.findElement(by);
        bind("-findElement-By", "nil");
        driver.findElement(by);
        driver.findElement("id", "greeting");
        assertEquals(Arrays.asList(Arrays.asList("typed", by), Arrays.asList(by), Arrays.asList("id", "greeting")),
                eval("@user/calls"));
    }

    @Test
    public void overridesReachTheBaseThroughSuperMethods() {
        eval("(intern 'user 'calls (atom []))");
        // Both arities record the command name and then delegate, so getTitle still returns the
        // real title while "getTitle" appears in the log.
        bind("-execute", "(fn ([this c] (swap! user/calls conj c) (.superExecute this c))"
                + " ([this c p] (swap! user/calls conj c) (.superExecute this c p)))");
        assertEquals("Ext page", driver.getTitle());
        assertTrue(((List<?>) eval("@user/calls")).contains("getTitle"));

        // startSession runs inside the constructor, so the caps object must already be logged once
        // the constructor returns, and the session id must be set by the super call.
        bind("-startSession", "(fn [this d r] (swap! user/calls conj d) (.superStartSession this d r))");
        DesiredCapabilities caps = capabilities();
        RemoteWebDriverExt second = new RemoteWebDriverExt(remote, caps);
        try {
            assertTrue(((List<?>) eval("@user/calls")).contains(caps));
            assertNotNull(second.getSessionId());
        } finally {
            second.quit();
        }
    }
}
