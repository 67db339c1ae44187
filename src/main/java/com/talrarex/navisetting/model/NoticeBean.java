/*
 * Plain mutable holder for one notice's key, flags, time, id, RemoteViews and PendingIntent.
 */
package com.talrarex.navisetting.model;

import android.app.PendingIntent;
import android.widget.RemoteViews;

public class NoticeBean {
	public String key;
	public int flags;
	public long when;
	public int id;
	public RemoteViews remoteViews;
	public PendingIntent pendingIntent;
}
