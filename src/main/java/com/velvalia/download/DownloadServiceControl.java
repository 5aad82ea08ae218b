/*
 * Screens address each download by an int id; getDownloadControl hands back that task's
 * DownloadService.DownloadControl.
 */
package com.velvalia.download;

/**
 * What DownloadService's binder offers its screens.
 */
public interface DownloadServiceControl
{
	public void startOrPauseDownload(int id);

	public void deleteDownload(int id);

	public DownloadService.DownloadControl getDownloadControl(int id);

	public int getTaskCount();

	public void stopService();
}
