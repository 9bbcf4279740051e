// Stand-in for Crashlytics, the crash-reporting kit (not served): it reports nothing.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
