package compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/** Registers [receiver] for broadcasts from other apps too, such as the download manager's. */
fun Context.registerReceiverCompat(receiver: BroadcastReceiver, filter: IntentFilter) =
    ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
