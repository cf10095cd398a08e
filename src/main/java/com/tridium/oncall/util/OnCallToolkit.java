package com.tridium.oncall.util;

import javax.baja.log.Log;

/**
 * OnCallToolkit holds the log of the onCall module.
 */
public final class OnCallToolkit
{
  public static final Log log = Log.getLog("onCall");
}
