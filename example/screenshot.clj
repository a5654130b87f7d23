;; Opens a RemoteWebDriverExt session in headless Chromium through chromedriver, replaces getTitle
;; from Clojure and writes a screenshot. Usage: screenshot.clj CHROMEDRIVER-URL PNG-PATH
(import '[calrolia.ext.remote RemoteWebDriverExt]
        '[java.net URL]
        '[org.openqa.selenium OutputType TakesScreenshot]
        '[org.openqa.selenium.remote DesiredCapabilities DriverCommand])

(let [[url png] *command-line-args*
      caps (doto (DesiredCapabilities/chrome)
             (.setCapability "chromeOptions"
                             {"binary" "/usr/bin/chromium"
                              "args" ["--headless" "--no-sandbox" "--disable-gpu"
                                      "--disable-background-networking" "--disable-component-update"
                                      "--disable-sync" "--no-first-run"]}))
      driver (RemoteWebDriverExt. (URL. url) caps)]
  (try
    (.get driver (str "data:text/html,<title>Example page</title>"
                      "<h1 id='headline'>Hello from RemoteWebDriverExt</h1><p>Driven from Clojure.</p>"))
    (println "title:" (.getTitle driver))
    (println "headline:" (.getText (.findElementById driver "headline")))
    (intern 'calrolia.ext.remote.RemoteWebDriverExt '-getTitle
            (fn [this] (str "[overridden] " (.getValue (.superExecute this DriverCommand/GET_TITLE)))))
    (println "overridden title:" (.getTitle driver))
    (intern 'calrolia.ext.remote.RemoteWebDriverExt '-getTitle nil)
    (println "plain title:" (.getTitle driver))
    (let [bytes (.getScreenshotAs ^TakesScreenshot driver OutputType/BYTES)]
      (with-open [out (java.io.FileOutputStream. png)]
        (.write out bytes))
      (println "screenshot:" png (count bytes) "bytes"))
    (finally
      (.quit driver))))
