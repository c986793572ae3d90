/*
 * Stand-in for the Baidu Frontia SDK (Baidu's push and cloud services): the application base
 * class, which adds nothing to android.app.Application here.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
