/*
 * Serializable data for one online theme, with an integer item type.
 */
package com.sydarex.emoji.keyboard.theme.bean;

import java.io.Serializable;

public class OnlineThemeInfo implements Serializable {
	public String icon;
	public String package_name;
	public String title;
	public String url;
	public int itemType;
}
