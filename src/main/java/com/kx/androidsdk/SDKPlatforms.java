/*
 * Maps each platform constant to the string name reported to the game.
 */
package com.kx.androidsdk;

/**
 * The platform names the game asks for with getPlatform and getChargePlatform.
 */
public enum SDKPlatforms {
	GAMESDK("xiaomi");

	private final String value;

	SDKPlatforms(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
