/*
 * Holds one diffuser mode: a mode number from the constants below, plus the mist, brightness,
 * color, timer, oil and picture that go with it. setMode stores the number. Through setModeDetail
 * it then fills preset values for modes 0 to 5, and only the timer for modes 6 to 11, reading
 * display strings from the given Resources. The dialogs read the getters to show a preset, and the
 * manual light and mist dialogs change fields in place. The bean travels between screens and in
 * broadcasts through Bundle serialization, so it keeps resolved strings rather than the Resources
 * object.
 */
package com.spark.tim.imistnew.control.Bean;

import android.content.res.Resources;

import com.spark.tim.imistnew.R;

import java.io.Serializable;

/**
 * Used to set any mode bean info;
 */
public class ModeBean implements Serializable {
	//0-Relax,
	//1-Sleep ,
	//2-Energy,
	//3-Meditat,
	//4-Concentr,
	//5-Sensuality,
	//6-2h, (hours) without color
	//7-4h,
	//8-8h,
	//9-16h,
	//10-24h,
	//11-ON, without color
	public static final int MODE_NOT_SELECT = -1;
	public static final int MODE_RELAX = 0;
	public static final int MODE_SLEEP = 1;
	public static final int MODE_ENERGY =2;
	public static final int MODE_MEDITATION = 3;
	public static final int MODE_CONCENTRATE = 4;
	public static final int MODE_SENSUALITY = 5;
	public static final int MODE_2H = 6;
	public static final int MODE_4H = 7;
	public static final int MODE_8H = 8;
	public static final int MODE_16H = 9;
	public static final int MODE_24H = 10;
	public static final int MODE_ON = 11;

	/**
	 * The products are 120, 240, 480, 960 and 1440, which equal 2, 4, 8, 16 and 24 hours times 60.
	 */
	public static final int TIME_2H = 5*24;
	public static final int TIME_4H = 10*24;
	public static final int TIME_8H = 20*24;
	public static final int TIME_16H = 40*24;
	public static final int TIME_24H = 60*24;
	/**
	 * 0xffff is 65535, the largest unsigned 16-bit value; the ON mode stores it as its time.
	 */
	public static final int TIME_ON = 0xffff;

	/**
	 * In decimal these are 52, 70 and 100. The mist dialog shows fog minus 50 on its slider, so
	 * they sit at positions 2, 20 and 50.
	 */
	public static final int FOG_LOW_LEVEL = 0x34;
	public static final int FOG_MEDIUM_LEVEL = 0x46;
	public static final int FOG_HIGH_LEVEL = 0x64;
	/**
	 * In decimal these are 16, 25 and 50; the high level equals BRIGHTNESS_MAX and the light
	 * dialog's slider maximum.
	 */
	public static final int BRIGHTNESS_LOW_LEVEL = 0x10;
	public static final int BRIGHTNESS_MEDIUM_LEVEL = 0x19;
	public static final int BRIGHTNESS_HIGH_LEVEL = 0x32;

	/**
	 * The largest color channel value the presets use; sleep and energy set red to it.
	 */
	public static final int COLOR_MAX = 250;
	private static final int BRIGHTNESS_MAX = 50;
	private static final long serialVersionUID = 1L;
	public int mode;

	private String title;
	private String oil;
	private int oilNumMin;
	private int oilNumMax;
	public int time;
	public int fog;
	public int brightness;
	public boolean ledAuto;
	public int red;
	public int green;
	public int blue;
	private int imageId;

	public ModeBean() {
	}

	/**
	 * Needs a non-null Resources for modes 0 to 5, because those cases read strings from it.
	 */
	public ModeBean(int mode, Resources res) {
		setMode(mode, res);
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode, Resources res) {
		this.mode = mode;
		setModeDetail(mode, res);
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getFog() {
		return fog;
	}

	public void setFog(int fog) {
		this.fog = fog;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public boolean isLedAuto() {
		return ledAuto;
	}

	public void setLedAuto(boolean ledAuto) {
		this.ledAuto = ledAuto;
	}

	public int getRed() {
		return red;
	}

	public void setRed(int red) {
		this.red = red;
	}

	public int getGreen() {
		return green;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public int getBlue() {
		return blue;
	}

	public void setBlue(int blue) {
		this.blue = blue;
	}

	public String getOil() {
		return oil;
	}

	public void setOil(String oil) {
		this.oil = oil;
	}

	public int getOilNumMin() {
		return oilNumMin;
	}

	public void setOilNumMin(int oilNumMin) {
		this.oilNumMin = oilNumMin;
	}

	public int getOilNumMax() {
		return oilNumMax;
	}

	public void setOilNumMax(int oilNumMax) {
		this.oilNumMax = oilNumMax;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	/**
	 * Only an exact 52 reads as low and only an exact 100 as high. Every other fog value falls to
	 * medium, including in-between values set from the mist slider, such as 60.
	 */
	public String getFogLevel(Resources res) {
		String mist;
		if (this.fog == FOG_LOW_LEVEL) {
			mist = res.getString(R.string.low);
		} else if (this.fog == FOG_HIGH_LEVEL) {
			mist = res.getString(R.string.high);
		} else {
			mist = res.getString(R.string.medium);
		}
		return mist;
	}

	/**
	 * An exact 16 reads dim and an exact 25 reads normal; anything else reads bright. The relax
	 * preset sets 16 + 9 = 25, so it shows as normal, not dim.
	 */
	public String getBrightNessLevel(Resources res) {
		String light;
		if (this.brightness == BRIGHTNESS_LOW_LEVEL) {
			light = res.getString(R.string.dim);
		} else if (this.brightness == BRIGHTNESS_MEDIUM_LEVEL) {
			light = res.getString(R.string.normal);
		} else {
			light = res.getString(R.string.bright);
		}
		return light;
	}

	/**
	 * Each case writes only the fields it names, so skipped fields keep their earlier values:
	 * either a new bean's defaults (0, false, null) or what a previous setMode left. Relax and
	 * meditation turn ledAuto on and leave red, green and blue untouched.
	 */
	private void setModeDetail(int mode, Resources res) {
		switch (mode) {
			case MODE_RELAX:
				this.time = 30;
				this.fog = FOG_MEDIUM_LEVEL;
				this.brightness = BRIGHTNESS_LOW_LEVEL + 9;
				this.ledAuto = true;
				this.title = res.getString(R.string.auto_relax);
				this.oil = res.getString(R.string.auto_lemon);
				oilNumMin = 5;
				oilNumMax = 10;
				imageId = R.mipmap.dlg_relax_big;
				break;
			case MODE_SLEEP:
				this.time = 20;
				this.fog = FOG_LOW_LEVEL;
				this.brightness = BRIGHTNESS_LOW_LEVEL;
				this.ledAuto = false;
				this.red = COLOR_MAX;
				this.green = 210;
				this.blue = 0;
				this.title = res.getString(R.string.auto_sleep);
				this.oil = res.getString(R.string.auto_lavender);
				oilNumMin = 5;
				oilNumMax = 10;
				imageId = R.mipmap.dlg_sleep_big;
				break;
			case MODE_ENERGY:
				this.time = 60;
				this.fog = FOG_HIGH_LEVEL;
				this.brightness = BRIGHTNESS_MAX;
				this.ledAuto = false;
				this.red = COLOR_MAX;
				this.green = 0;
				this.blue = 0;
				this.title = res.getString(R.string.auto_energy);
				this.oil = res.getString(R.string.auto_rosemary);
				oilNumMin = 5;
				oilNumMax = 10;
				imageId = R.mipmap.dlg_energy_big;
				break;
			case MODE_MEDITATION:
				this.time = 60;
				this.fog = FOG_LOW_LEVEL;
				this.brightness = BRIGHTNESS_LOW_LEVEL;
				this.ledAuto = true;
				this.title = res.getString(R.string.auto_Meditate);
				this.oil = res.getString(R.string.auto_sandalwood);
				oilNumMin = 5;
				oilNumMax = 10;
				imageId = R.mipmap.dlg_meditate_big;
				break;
			case MODE_CONCENTRATE:
				this.time = 20;
				this.fog = FOG_LOW_LEVEL;
				this.brightness = BRIGHTNESS_LOW_LEVEL;
				this.ledAuto = false;
				this.red = 0;
				this.green = 20;
				this.blue = 0;
				this.title = res.getString(R.string.auto_concentrate);
				this.oil = res.getString(R.string.auto_eucalyptus);
				oilNumMin = 5;
				oilNumMax = 10;
				imageId = R.mipmap.dlg_concentr_big;
				break;
			case MODE_SENSUALITY:
				this.time = 30;
				this.fog = FOG_MEDIUM_LEVEL;
				this.brightness = BRIGHTNESS_LOW_LEVEL;
				this.ledAuto = false;
				this.red = 80;
				this.green = 16;
				this.blue = 64;
				this.title = res.getString(R.string.auto_sex);
				this.oil = res.getString(R.string.auto_rose);
				oilNumMin = 5;
				oilNumMax = 10;
				imageId = R.mipmap.dlg_sex_big;
				break;
			// Timer modes set time alone; title, oil, drop counts, levels, color and image stay as
			// they were.
			case MODE_2H:
				this.time = TIME_2H;
				break;
			case MODE_4H:
				this.time = TIME_4H;
				break;
			case MODE_8H:
				this.time = TIME_8H;
				break;
			case MODE_16H:
				this.time = TIME_16H;
				break;
			case MODE_24H:
				this.time = TIME_24H;
				break;
			case MODE_ON:
				this.time = TIME_ON;
				break;
			// An unknown number changes no field, though setMode has already stored it in mode.
			default:
				break;
		}
	}
}
