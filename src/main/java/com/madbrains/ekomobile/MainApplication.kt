package com.madbrains.ekomobile

import android.app.Application

/** The host application. */
class MainApplication : Application()
