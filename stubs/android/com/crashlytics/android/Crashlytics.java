// Stand-in for the Crashlytics kit, which no registry serves: a plain object that DianApplication
// hands to Fabric.with. It collects and sends nothing.
package com.crashlytics.android;

public class Crashlytics {
}
