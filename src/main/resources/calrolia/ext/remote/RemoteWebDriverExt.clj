(ns calrolia.ext.remote.RemoteWebDriverExt
  "Overrides for calrolia.ext.remote.RemoteWebDriverExt: each is a function defined in this
  namespace under its method's Var name (e.g. -getTitle), taking the instance first.")
