/*
 * Routes each overridden RemoteWebDriver method through a Clojure function that can be swapped at
 * run time, and uses the Selenium base implementation when no function is bound. On every call,
 * each method reads its Var from the calrolia.ext.remote.RemoteWebDriverExt namespace. It passes
 * this as the first argument, followed by the Java arguments in their declared order, and casts
 * the result to the declared return type. The static initializer loads the Clojure code that binds
 * these Vars, so that code runs before any instance exists. Overloaded methods try a Var named for
 * their parameter types before a shared one. The superStartSession and superExecute methods let
 * Clojure code reach the base behaviour without re-entering this dispatch.
 */
package calrolia.ext.remote;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.openqa.selenium.By;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.SearchContext;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver.Options;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Keyboard;
import org.openqa.selenium.interactions.Mouse;
import org.openqa.selenium.remote.CommandExecutor;
import org.openqa.selenium.remote.ErrorHandler;
import org.openqa.selenium.remote.ExecuteMethod;
import org.openqa.selenium.remote.FileDetector;
import org.openqa.selenium.remote.RemoteStatus;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.RemoteWebDriver.When;
import org.openqa.selenium.remote.Response;
import org.openqa.selenium.remote.SessionId;
import org.openqa.selenium.remote.internal.JsonToWebElementConverter;

public class RemoteWebDriverExt extends RemoteWebDriver implements TakesScreenshot {
    /**
     * Each Var is interned under its method name with a leading dash. Interning only creates the
     * Var, which stays unbound until the loaded Clojure code defines it; until then, the matching
     * method runs the base class version.
     */
    private static final Var executeScriptVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-executeScript");
    private static final Var getExecuteMethodVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-getExecuteMethod");
    private static final Var getPageSourceVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-getPageSource");
    private static final Var findElementByLinkTextVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElementByLinkText");
    private static final Var findElementsByPartialLinkTextVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElementsByPartialLinkText");
    private static final Var getTitleVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-getTitle");
    private static final Var setLogLevelVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-setLogLevel");
    private static final Var findElementsByIdVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElementsById");
    private static final Var findElementByXPathVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElementByXPath");
    private static final Var findElementVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElement");
    private static final Var setErrorHandlerVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-setErrorHandler");
    private static final Var setFileDetectorVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-setFileDetector");
    private static final Var logVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-log");
    private static final Var findElementByNameVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElementByName");
    private static final Var manageVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-manage");
    private static final Var getWindowHandlesVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-getWindowHandles");
    private static final Var setElementConverterVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-setElementConverter");
    private static final Var getCommandExecutorVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-getCommandExecutor");
    private static final Var findElementByCssSelectorVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElementByCssSelector");
    private static final Var findElementByClassNameVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElementByClassName");
    private static final Var findElementByTagNameVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElementByTagName");
    private static final Var getCurrentUrlVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-getCurrentUrl");
    private static final Var getCapabilitiesVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-getCapabilities");
    private static final Var toStringVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-toString");
    private static final Var stopClientVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-stopClient");
    private static final Var startClientVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-startClient");
    private static final Var getWindowHandleVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-getWindowHandle");
    private static final Var getRemoteStatusVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-getRemoteStatus");
    private static final Var getScreenshotAsVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-getScreenshotAs");
    private static final Var findElementByPartialLinkTextVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElementByPartialLinkText");
    private static final Var findElementsByLinkTextVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElementsByLinkText");
    private static final Var setSessionIdVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-setSessionId");
    private static final Var switchToVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-switchTo");
    private static final Var quitVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-quit");
    private static final Var getMouseVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-getMouse");
    private static final Var findElementsVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElements");
    private static final Var navigateVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-navigate");
    private static final Var findElementsByNameVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElementsByName");
    private static final Var executeAsyncScriptVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-executeAsyncScript");
    private static final Var startSessionVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-startSession");
    private static final Var findElementByIdVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElementById");
    private static final Var executeVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-execute");
    private static final Var findElementsByXPathVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElementsByXPath");
    private static final Var getVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-get");
    private static final Var setFoundByVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-setFoundBy");
    private static final Var closeVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-close");
    private static final Var getErrorHandlerVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-getErrorHandler");
    private static final Var getFileDetectorVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-getFileDetector");
    private static final Var getElementConverterVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-getElementConverter");
    private static final Var hashCodeVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-hashCode");
    private static final Var findElementsByCssSelectorVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElementsByCssSelector");
    private static final Var getSessionIdVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-getSessionId");
    private static final Var setCommandExecutorVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-setCommandExecutor");
    private static final Var findElementsByClassNameVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElementsByClassName");
    private static final Var getKeyboardVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-getKeyboard");
    private static final Var cloneVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-clone");
    private static final Var findElementsByTagNameVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElementsByTagName");
    private static final Var equalsVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-equals");
    /**
     * The Vars from here to the end of the list carry parameter types in their names. This lets
     * one overload be replaced without its sibling, because each overload consults its typed Var
     * before the plain-named Var such as -findElement.
     */
    private static final Var findElementStringStringVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElement-String-String");
    private static final Var findElementByVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElement-By");
    private static final Var findElementsStringStringVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElements-String-String");
    private static final Var findElementsByVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-findElements-By");
    /**
     * The two-argument startSession tries this Var before -startSession, so a function bound only
     * to -startSession must accept both (this, desired, required) and (this, desired).
     */
    private static final Var startSessionCapabilitiesCapabilitiesVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-startSession-Capabilities-Capabilities");
    private static final Var startSessionCapabilitiesVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-startSession-Capabilities");
    /**
     * A function bound only to -execute receives (this, command) from one overload and (this,
     * command, parameters) from the other, so it needs both arities.
     */
    private static final Var executeStringVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-execute-String");
    private static final Var executeStringMapVar = Var.internPrivate("calrolia.ext.remote.RemoteWebDriverExt", "-execute-String-Map");
    static {
        // Static field initializers run first in textual order, so every Var already exists when
        // the Clojure file loads and binds them. Class initialization completes before any
        // constructor runs. An exception thrown while loading aborts class initialization, and the
        // class then cannot be instantiated.
        RT.var("clojure.core", "load").invoke("/calrolia/ext/remote/RemoteWebDriverExt");
    }
    /**
     * The constructors only forward to the matching RemoteWebDriver constructor. Any overridden
     * method that a base constructor invokes already goes through the Vars, because the runtime
     * class is this one, so a Clojure function may receive an object whose construction has not
     * finished.
     */
    public RemoteWebDriverExt(CommandExecutor commandExecutor, Capabilities desiredCapabilities, Capabilities requiredCapabilities) {
        super(commandExecutor, desiredCapabilities, requiredCapabilities);
    }

	public RemoteWebDriverExt(CommandExecutor commandExecutor, Capabilities desiredCapabilities) {
        super(commandExecutor, desiredCapabilities);
    }

	public RemoteWebDriverExt(Capabilities desiredCapabilities) {
		super(desiredCapabilities);
    }
	
    /**
     * The URL form passes remoteAddress and both capability sets unchanged to the base
     * constructor.
     */
    public RemoteWebDriverExt(URL remoteAddress, Capabilities desiredCapabilities, Capabilities requiredCapabilities) {
        super(remoteAddress, desiredCapabilities, requiredCapabilities);
    }

    public RemoteWebDriverExt(URL remoteAddress, Capabilities desiredCapabilities) {
        super(remoteAddress, desiredCapabilities);
    }

    /**
     * The no-argument form adds nothing beyond the base constructor, and every later call still
     * uses the Var dispatch.
     */
    public RemoteWebDriverExt() {
        super();
    }

    /**
     * The bound function must return an ExecuteMethod, or the cast throws ClassCastException.
     * Because the Var is read on each call, rebinding it changes the behaviour from the next call
     * onward.
     */
    public ExecuteMethod getExecuteMethod() {
        // isBound is checked first because getting an unbound Var does not yield null, so the null
        // test alone would not detect a missing override. A Var bound to nil also falls through to
        // the base method.
        final Object fn = getExecuteMethodVar.isBound() ? getExecuteMethodVar.get() : null;
        if (fn != null) {
            return (ExecuteMethod)((IFn)fn).invoke(this);
        }
        return super.getExecuteMethod();
    }

    public boolean equals(final Object other) {
        final Object fn = equalsVar.isBound() ? equalsVar.get() : null;
        if (fn != null) {
            // The result is cast to Boolean and unboxed, so the function must return true or
            // false. A nil or non-Boolean result throws here rather than falling back to the base
            // equals.
            return ((Boolean)((IFn)fn).invoke(this, other)).booleanValue();
        }
        return super.equals(other);
    }

    public void setSessionId(final String sessionId) {
        final Object fn = setSessionIdVar.isBound() ? setSessionIdVar.get() : null;
        if (fn != null) {
            ((IFn)fn).invoke(this, sessionId);
            // Returning right after the function keeps the base setter from also running, so the
            // function alone decides whether and how the session id is stored.
            return;
        }
        super.setSessionId(sessionId);
    }

    /**
     * Calling stopClient on the same object from inside the bound function would re-enter this
     * method and recurse, because the Var is still bound.
     */
    public void stopClient() {
        final Object fn = stopClientVar.isBound() ? stopClientVar.get() : null;
        if (fn != null) {
            ((IFn)fn).invoke(this);
            return;
        }
        super.stopClient();
    }

    /**
     * As with stopClient, the bound function fully replaces the base call rather than running
     * alongside it.
     */
    public void startClient() {
        final Object fn = startClientVar.isBound() ? startClientVar.get() : null;
        if (fn != null) {
            ((IFn)fn).invoke(this);
            return;
        }
        super.startClient();
    }

    public List findElementsByPartialLinkText(final String using) {
        final Object fn = findElementsByPartialLinkTextVar.isBound() ? findElementsByPartialLinkTextVar.get() : null;
        if (fn != null) {
            // The cast checks only the outer List type. Elements are not checked here, so a
            // non-WebElement item fails only where a caller uses it.
            return (List)((IFn)fn).invoke(this, using);
        }
        return super.findElementsByPartialLinkText(using);
    }

    public List findElementsById(final String using) {
        final Object fn = findElementsByIdVar.isBound() ? findElementsByIdVar.get() : null;
        if (fn != null) {
            // The function receives (this, using) with the id string unchanged.
            return (List)((IFn)fn).invoke(this, using);
        }
        return super.findElementsById(using);
    }

    public FileDetector getFileDetector() {
        final Object fn = getFileDetectorVar.isBound() ? getFileDetectorVar.get() : null;
        if (fn != null) {
            // The result must be a FileDetector or nil; nil passes the cast and is returned as
            // null.
            return (FileDetector)((IFn)fn).invoke(this);
        }
        return super.getFileDetector();
    }

    public WebElement findElementById(final String using) {
        final Object fn = findElementByIdVar.isBound() ? findElementByIdVar.get() : null;
        if (fn != null) {
            // A nil result is returned as null, since casting null succeeds. Only a value that is
            // not a WebElement makes the cast throw.
            return (WebElement)((IFn)fn).invoke(this, using);
        }
        return super.findElementById(using);
    }

    public void quit() {
        final Object fn = quitVar.isBound() ? quitVar.get() : null;
        if (fn != null) {
            ((IFn)fn).invoke(this);
            return;
        }
        super.quit();
    }

    public String getPageSource() {
        final Object fn = getPageSourceVar.isBound() ? getPageSourceVar.get() : null;
        if (fn != null) {
            // The result must be a String; the page source the function returns is passed through
            // as is.
            return (String)((IFn)fn).invoke(this);
        }
        return super.getPageSource();
    }

    public String getTitle() {
        final Object fn = getTitleVar.isBound() ? getTitleVar.get() : null;
        if (fn != null) {
            return (String)((IFn)fn).invoke(this);
        }
        return super.getTitle();
    }

    public TargetLocator switchTo() {
        final Object fn = switchToVar.isBound() ? switchToVar.get() : null;
        if (fn != null) {
            // TargetLocator is not imported; it resolves to the nested WebDriver type inherited
            // through RemoteWebDriver.
            return (TargetLocator)((IFn)fn).invoke(this);
        }
        return super.switchTo();
    }

    /**
     * The lookup order is -startSession-Capabilities-Capabilities, then -startSession, then the
     * base method. Only the first non-nil function found is called. For example, with only
     * -startSession bound, the call becomes (f this desired required).
     */
    public void startSession(final Capabilities desiredCapabilities, final Capabilities requiredCapabilities) {
        Object fn = startSessionCapabilitiesCapabilitiesVar.isBound() ? startSessionCapabilitiesCapabilitiesVar.get() : null;
        if (fn != null) {
            ((IFn)fn).invoke(this, desiredCapabilities, requiredCapabilities);
            return;
        }
        fn = startSessionVar.isBound() ? startSessionVar.get() : null;
        if (fn != null) {
            ((IFn)fn).invoke(this, desiredCapabilities, requiredCapabilities);
            return;
        }
        super.startSession(desiredCapabilities, requiredCapabilities);
    }

    public void get(final String url) {
        final Object fn = getVar.isBound() ? getVar.get() : null;
        if (fn != null) {
            ((IFn)fn).invoke(this, url);
            return;
        }
        super.get(url);
    }

    public Capabilities getCapabilities() {
        final Object fn = getCapabilitiesVar.isBound() ? getCapabilitiesVar.get() : null;
        if (fn != null) {
            // The capabilities come from whatever the function returns, which may differ from
            // those the base class recorded.
            return (Capabilities)((IFn)fn).invoke(this);
        }
        return super.getCapabilities();
    }

    public JsonToWebElementConverter getElementConverter() {
        final Object fn = getElementConverterVar.isBound() ? getElementConverterVar.get() : null;
        if (fn != null) {
            // The cast requires a JsonToWebElementConverter or one of its subclasses.
            return (JsonToWebElementConverter)((IFn)fn).invoke(this);
        }
        return super.getElementConverter();
    }

    public int hashCode() {
        final Object fn = hashCodeVar.isBound() ? hashCodeVar.get() : null;
        if (fn != null) {
            // The function's Number is narrowed with intValue, which truncates to the low 32 bits.
            // For example, a Clojure Long of 4294967297 becomes 1. Java's equals/hashCode contract
            // spans this Var and -equals: objects the -equals function treats as equal need the
            // same value here, for example in hash-based collections.
            return ((Number)((IFn)fn).invoke(this)).intValue();
        }
        return super.hashCode();
    }

    public Options manage() {
        final Object fn = manageVar.isBound() ? manageVar.get() : null;
        if (fn != null) {
            // Options is the nested WebDriver.Options type named in the imports, so the function
            // must return that interface.
            return (Options)((IFn)fn).invoke(this);
        }
        return super.manage();
    }

    /**
     * The one-argument overload checks -startSession-Capabilities first and then the shared
     * -startSession, which here receives (this, desired).
     */
    public void startSession(final Capabilities desiredCapabilities) {
        Object fn = startSessionCapabilitiesVar.isBound() ? startSessionCapabilitiesVar.get() : null;
        if (fn != null) {
            ((IFn)fn).invoke(this, desiredCapabilities);
            return;
        }
        fn = startSessionVar.isBound() ? startSessionVar.get() : null;
        if (fn != null) {
            ((IFn)fn).invoke(this, desiredCapabilities);
            return;
        }
        super.startSession(desiredCapabilities);
    }

    public void setElementConverter(final JsonToWebElementConverter converter) {
        final Object fn = setElementConverterVar.isBound() ? setElementConverterVar.get() : null;
        if (fn != null) {
            ((IFn)fn).invoke(this, converter);
            return;
        }
        super.setElementConverter(converter);
    }

    public void close() {
        final Object fn = closeVar.isBound() ? closeVar.get() : null;
        if (fn != null) {
            ((IFn)fn).invoke(this);
            return;
        }
        super.close();
    }

    public Object getScreenshotAs(final OutputType outputType) {
        final Object fn = getScreenshotAsVar.isBound() ? getScreenshotAsVar.get() : null;
        if (fn != null) {
            // The result is returned without a cast, so a mismatch with the type the OutputType
            // implies, such as a String for base64 or a byte array for bytes, shows up only at the
            // caller.
            return ((IFn)fn).invoke(this, outputType);
        }
        return super.getScreenshotAs(outputType);
    }

    public List findElementsByLinkText(final String using) {
        final Object fn = findElementsByLinkTextVar.isBound() ? findElementsByLinkTextVar.get() : null;
        if (fn != null) {
            // The function receives (this, using), with using the exact link text to match.
            return (List)((IFn)fn).invoke(this, using);
        }
        return super.findElementsByLinkText(using);
    }

    public WebElement findElementByLinkText(final String using) {
        final Object fn = findElementByLinkTextVar.isBound() ? findElementByLinkTextVar.get() : null;
        if (fn != null) {
            // As in the other single-element finders, a nil result passes through as null.
            return (WebElement)((IFn)fn).invoke(this, using);
        }
        return super.findElementByLinkText(using);
    }

    public String getCurrentUrl() {
        final Object fn = getCurrentUrlVar.isBound() ? getCurrentUrlVar.get() : null;
        if (fn != null) {
            // The result must be a String; nil is returned as null.
            return (String)((IFn)fn).invoke(this);
        }
        return super.getCurrentUrl();
    }

    public void setFileDetector(final FileDetector detector) {
        final Object fn = setFileDetectorVar.isBound() ? setFileDetectorVar.get() : null;
        if (fn != null) {
            ((IFn)fn).invoke(this, detector);
            return;
        }
        super.setFileDetector(detector);
    }

    public String toString() {
        final Object fn = toStringVar.isBound() ? toStringVar.get() : null;
        if (fn != null) {
            // Casting a non-String result throws, which would break anything that prints or
            // concatenates the driver.
            return (String)((IFn)fn).invoke(this);
        }
        return super.toString();
    }

    public Keyboard getKeyboard() {
        final Object fn = getKeyboardVar.isBound() ? getKeyboardVar.get() : null;
        if (fn != null) {
            // The function must return a Keyboard or nil.
            return (Keyboard)((IFn)fn).invoke(this);
        }
        return super.getKeyboard();
    }

    public String getWindowHandle() {
        final Object fn = getWindowHandleVar.isBound() ? getWindowHandleVar.get() : null;
        if (fn != null) {
            // The result must be a String handle.
            return (String)((IFn)fn).invoke(this);
        }
        return super.getWindowHandle();
    }

    /**
     * The lookup order is -findElements-String-String, then -findElements, then the base method.
     * -findElements is shared with findElements(By), so a function bound there must handle (this,
     * by, using) with two strings and (this, by) with a By.
     */
    public List findElements(final String by, final String using) {
        Object fn = findElementsStringStringVar.isBound() ? findElementsStringStringVar.get() : null;
        if (fn != null) {
            return (List)((IFn)fn).invoke(this, by, using);
        }
        fn = findElementsVar.isBound() ? findElementsVar.get() : null;
        if (fn != null) {
            return (List)((IFn)fn).invoke(this, by, using);
        }
        return super.findElements(by, using);
    }

    public WebElement findElementByXPath(final String using) {
        final Object fn = findElementByXPathVar.isBound() ? findElementByXPathVar.get() : null;
        if (fn != null) {
            // The function receives the XPath expression string unchanged.
            return (WebElement)((IFn)fn).invoke(this, using);
        }
        return super.findElementByXPath(using);
    }

    public Navigation navigate() {
        final Object fn = navigateVar.isBound() ? navigateVar.get() : null;
        if (fn != null) {
            // Navigation is the nested WebDriver type, resolved through inheritance like
            // TargetLocator.
            return (Navigation)((IFn)fn).invoke(this);
        }
        return super.navigate();
    }

    /**
     * This follows the same order as the two-string findElements, and -findElement is likewise
     * shared with findElement(By).
     */
    public WebElement findElement(final String by, final String using) {
        Object fn = findElementStringStringVar.isBound() ? findElementStringStringVar.get() : null;
        if (fn != null) {
            return (WebElement)((IFn)fn).invoke(this, by, using);
        }
        fn = findElementVar.isBound() ? findElementVar.get() : null;
        if (fn != null) {
            return (WebElement)((IFn)fn).invoke(this, by, using);
        }
        return super.findElement(by, using);
    }

    public List findElementsByName(final String using) {
        final Object fn = findElementsByNameVar.isBound() ? findElementsByNameVar.get() : null;
        if (fn != null) {
            // The function receives (this, using) with the name attribute value.
            return (List)((IFn)fn).invoke(this, using);
        }
        return super.findElementsByName(using);
    }

    public Object executeAsyncScript(final String script, final Object[] args) {
        final Object fn = executeAsyncScriptVar.isBound() ? executeAsyncScriptVar.get() : null;
        if (fn != null) {
            // The script arguments reach the function as a single Java Object array rather than
            // spread out, so the function always gets three arguments. For example,
            // executeAsyncScript(s, 1, 2) becomes (f this s array-of-1-and-2).
            return ((IFn)fn).invoke(this, script, args);
        }
        return super.executeAsyncScript(script, args);
    }

    public SessionId getSessionId() {
        final Object fn = getSessionIdVar.isBound() ? getSessionIdVar.get() : null;
        if (fn != null) {
            // The result must be a SessionId or nil.
            return (SessionId)((IFn)fn).invoke(this);
        }
        return super.getSessionId();
    }

    public void setErrorHandler(final ErrorHandler handler) {
        final Object fn = setErrorHandlerVar.isBound() ? setErrorHandlerVar.get() : null;
        if (fn != null) {
            ((IFn)fn).invoke(this, handler);
            return;
        }
        super.setErrorHandler(handler);
    }

    public WebElement findElementByName(final String using) {
        final Object fn = findElementByNameVar.isBound() ? findElementByNameVar.get() : null;
        if (fn != null) {
            // The result follows the same nil and cast rules as the other single-element finders.
            return (WebElement)((IFn)fn).invoke(this, using);
        }
        return super.findElementByName(using);
    }

    /**
     * The lookup order is -execute-String, then -execute, then the base method. Calling execute on
     * this from the function would reach the same Var again; superExecute reaches the base method
     * without that loop.
     */
    public Response execute(final String driverCommand) {
        Object fn = executeStringVar.isBound() ? executeStringVar.get() : null;
        if (fn != null) {
            return (Response)((IFn)fn).invoke(this, driverCommand);
        }
        fn = executeVar.isBound() ? executeVar.get() : null;
        if (fn != null) {
            return (Response)((IFn)fn).invoke(this, driverCommand);
        }
        return super.execute(driverCommand);
    }

    public Response execute(final String driverCommand, final Map parameters) {
        Object fn = executeStringMapVar.isBound() ? executeStringMapVar.get() : null;
        if (fn != null) {
            // The parameters Map is passed to the function as the same object, with no copy and no
            // type check on its entries.
            return (Response)((IFn)fn).invoke(this, driverCommand, parameters);
        }
        fn = executeVar.isBound() ? executeVar.get() : null;
        if (fn != null) {
            return (Response)((IFn)fn).invoke(this, driverCommand, parameters);
        }
        return super.execute(driverCommand, parameters);
    }

    public Object clone() throws CloneNotSupportedException {
        final Object fn = cloneVar.isBound() ? cloneVar.get() : null;
        if (fn != null) {
            // The function's result is returned uncast, so it may be any object.
            return ((IFn)fn).invoke(this);
        }
        return super.clone();
    }

    public Mouse getMouse() {
        final Object fn = getMouseVar.isBound() ? getMouseVar.get() : null;
        if (fn != null) {
            // The function must return a Mouse or nil.
            return (Mouse)((IFn)fn).invoke(this);
        }
        return super.getMouse();
    }

    public List findElementsByXPath(final String using) {
        final Object fn = findElementsByXPathVar.isBound() ? findElementsByXPathVar.get() : null;
        if (fn != null) {
            // The result follows the same raw List rules as the other multi-element finders.
            return (List)((IFn)fn).invoke(this, using);
        }
        return super.findElementsByXPath(using);
    }

    public WebElement findElementByCssSelector(final String using) {
        final Object fn = findElementByCssSelectorVar.isBound() ? findElementByCssSelectorVar.get() : null;
        if (fn != null) {
            // The function receives the CSS selector string unchanged.
            return (WebElement)((IFn)fn).invoke(this, using);
        }
        return super.findElementByCssSelector(using);
    }

    public RemoteStatus getRemoteStatus() {
        final Object fn = getRemoteStatusVar.isBound() ? getRemoteStatusVar.get() : null;
        if (fn != null) {
            // The result must be a RemoteStatus or nil.
            return (RemoteStatus)((IFn)fn).invoke(this);
        }
        return super.getRemoteStatus();
    }

    public WebElement findElementByClassName(final String using) {
        final Object fn = findElementByClassNameVar.isBound() ? findElementByClassNameVar.get() : null;
        if (fn != null) {
            // The function receives the class name string unchanged.
            return (WebElement)((IFn)fn).invoke(this, using);
        }
        return super.findElementByClassName(using);
    }

    public Set getWindowHandles() {
        final Object fn = getWindowHandlesVar.isBound() ? getWindowHandlesVar.get() : null;
        if (fn != null) {
            // The cast checks only the Set type; the handles inside are not checked here.
            return (Set)((IFn)fn).invoke(this);
        }
        return super.getWindowHandles();
    }

    /**
     * Uses if/else instead of an early return, with the same effect: only one of the two calls
     * runs. The function receives five arguments: this, the search context, the element, and the
     * by and using strings.
     */
    public void setFoundBy(final SearchContext context, final WebElement element, final String by, final String using) {
        final Object fn = setFoundByVar.isBound() ? setFoundByVar.get() : null;
        if (fn != null) {
            ((IFn)fn).invoke(this, context, element, by, using);
        }
        else {
            super.setFoundBy(context, element, by, using);
        }
    }

    public WebElement findElementByTagName(final String using) {
        final Object fn = findElementByTagNameVar.isBound() ? findElementByTagNameVar.get() : null;
        if (fn != null) {
            // The function receives the tag name string unchanged.
            return (WebElement)((IFn)fn).invoke(this, using);
        }
        return super.findElementByTagName(using);
    }

    public void setLogLevel(final Level level) {
        final Object fn = setLogLevelVar.isBound() ? setLogLevelVar.get() : null;
        if (fn != null) {
            ((IFn)fn).invoke(this, level);
            return;
        }
        super.setLogLevel(level);
    }

    public void setCommandExecutor(final CommandExecutor executor) {
        final Object fn = setCommandExecutorVar.isBound() ? setCommandExecutorVar.get() : null;
        if (fn != null) {
            ((IFn)fn).invoke(this, executor);
            return;
        }
        super.setCommandExecutor(executor);
    }

    /**
     * The lookup order is -findElements-By, then the shared -findElements called as (this, by),
     * then the base method.
     */
    public List findElements(final By by) {
        Object fn = findElementsByVar.isBound() ? findElementsByVar.get() : null;
        if (fn != null) {
            return (List)((IFn)fn).invoke(this, by);
        }
        fn = findElementsVar.isBound() ? findElementsVar.get() : null;
        if (fn != null) {
            return (List)((IFn)fn).invoke(this, by);
        }
        return super.findElements(by);
    }

    /**
     * As in setFoundBy, if/else picks exactly one call. The function receives (this, sessionId,
     * commandName, toLog, when), where when is the base class's When value.
     */
    public void log(final SessionId sessionId, final String commandName, final Object toLog, final When when) {
        final Object fn = logVar.isBound() ? logVar.get() : null;
        if (fn != null) {
            ((IFn)fn).invoke(this, sessionId, commandName, toLog, when);
        }
        else {
            super.log(sessionId, commandName, toLog, when);
        }
    }

    public List findElementsByCssSelector(final String using) {
        final Object fn = findElementsByCssSelectorVar.isBound() ? findElementsByCssSelectorVar.get() : null;
        if (fn != null) {
            // The result follows the same raw List rules as the other multi-element finders.
            return (List)((IFn)fn).invoke(this, using);
        }
        return super.findElementsByCssSelector(using);
    }

    /**
     * The lookup order is -findElement-By, then the shared -findElement called as (this, by), then
     * the base method.
     */
    public WebElement findElement(final By by) {
        Object fn = findElementByVar.isBound() ? findElementByVar.get() : null;
        if (fn != null) {
            return (WebElement)((IFn)fn).invoke(this, by);
        }
        fn = findElementVar.isBound() ? findElementVar.get() : null;
        if (fn != null) {
            return (WebElement)((IFn)fn).invoke(this, by);
        }
        return super.findElement(by);
    }

    public List findElementsByClassName(final String using) {
        final Object fn = findElementsByClassNameVar.isBound() ? findElementsByClassNameVar.get() : null;
        if (fn != null) {
            // The function receives the class name string unchanged.
            return (List)((IFn)fn).invoke(this, using);
        }
        return super.findElementsByClassName(using);
    }

    public WebElement findElementByPartialLinkText(final String using) {
        final Object fn = findElementByPartialLinkTextVar.isBound() ? findElementByPartialLinkTextVar.get() : null;
        if (fn != null) {
            // The function receives the partial link text string unchanged.
            return (WebElement)((IFn)fn).invoke(this, using);
        }
        return super.findElementByPartialLinkText(using);
    }

    public List findElementsByTagName(final String using) {
        final Object fn = findElementsByTagNameVar.isBound() ? findElementsByTagNameVar.get() : null;
        if (fn != null) {
            // The function receives the tag name string unchanged.
            return (List)((IFn)fn).invoke(this, using);
        }
        return super.findElementsByTagName(using);
    }

    public ErrorHandler getErrorHandler() {
        final Object fn = getErrorHandlerVar.isBound() ? getErrorHandlerVar.get() : null;
        if (fn != null) {
            // The result must be an ErrorHandler or nil.
            return (ErrorHandler)((IFn)fn).invoke(this);
        }
        return super.getErrorHandler();
    }

    public CommandExecutor getCommandExecutor() {
        final Object fn = getCommandExecutorVar.isBound() ? getCommandExecutorVar.get() : null;
        if (fn != null) {
            // The result must be a CommandExecutor or nil.
            return (CommandExecutor)((IFn)fn).invoke(this);
        }
        return super.getCommandExecutor();
    }

    public Object executeScript(final String script, final Object[] args) {
        final Object fn = executeScriptVar.isBound() ? executeScriptVar.get() : null;
        if (fn != null) {
            // As with executeAsyncScript, the arguments arrive as one Object array and the result
            // is returned uncast.
            return ((IFn)fn).invoke(this, script, args);
        }
        return super.executeScript(script, args);
    }
    
    /**
     * Calls the base startSession directly, skipping every Var. This gives a bound -startSession
     * function a way to run the default session setup without re-entering the dispatch above.
     */
    public void superStartSession(Capabilities desiredCapabilities, Capabilities requiredCapabilities) {
        super.startSession(desiredCapabilities, requiredCapabilities);
    }

    /**
     * The one-argument counterpart, which also bypasses the Vars.
     */
    public void superStartSession(Capabilities desiredCapabilities) {
        super.startSession(desiredCapabilities);
    }

    /**
     * Calls the base execute directly, so a bound -execute function can wrap the default command
     * path without recursing into itself.
     */
    public Response superExecute(String driverCommand) {
        return super.execute(driverCommand);
    }

    /**
     * The counterpart with parameters; it passes the Map through unchanged and bypasses the Vars.
     */
    public Response superExecute(String driverCommand, Map parameters) {
        return super.execute(driverCommand, parameters);
    }
}
