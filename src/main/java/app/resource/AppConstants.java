/*
 * Holds app-wide constant data: the fixed server environment, a map from voice identifiers to
 * integer values, and a table of integer thresholds.
 */
package app.resource;

import java.util.HashMap;

public abstract class AppConstants {
	public static final UrlManager.ServerEnvironment environment = UrlManager.ServerEnvironment.Prod;

	/**
	 * A raw HashMap filled by an instance initializer of an anonymous subclass; keys are Strings
	 * and values boxed Integers, so readers must cast what get returns.
	 */
	public static final HashMap voiceLevels = new HashMap() {
		{
			put("voice_00001", 16);
			put("voice_00002", 14);
			put("voice_00003", 14);
			put("voice_00004", 14);
			put("voice_00005", 14);
			put("voice_00006", 14);
			put("voice_00007", 14);
		}
	};

	/**
	 * The group comments number entries from 1, so entry n sits at index n - 1; the array as a
	 * whole is not sorted, e.g. 20000 is followed by 160 and 15800 by 8000.
	 */
	public static final Integer[] thresholds = new Integer[] {
		// 1-8
		120, 370, 730, 1220, 3060, 4900, 10000, 20000,
		// 9-14
		160, 320, 480, 800, 1000, 1200,
		// 15-18
		1600, 3000, 3600, 4000,
		// 19-22
		6400, 8000, 11800, 12800,
		// 23-26
		15800, 8000, 11800, 12800,
		// 27-30
		15800, 1200, 1500, 1600,
		// 31-35
		1800, 1900, 2000, 2200, 2400,
		// 36-38
		2600, 2800, 2900,
		// 39-41
		3000, 3200, 3400,
		// 42-44
		3600, 3800, 3900,
		// 45-47
		4000, 4100, 4200,
		// 48-50
		4400, 4600, 4800,
		// 51-53
		4900, 5000, 5200,
		// 54-56
		5400, 5600, 5800,
		// 57-59
		5900, 6000, 6200,
		// 60-62
		6400, 6600, 6800,
		// 63-65
		6900, 7000, 7200,
		// 66-68
		7400, 7600, 7800,
		// 69-71
		7900, 8000, 8800,
		// 72-74
		9800, 10000, 10800,
		// 75-77
		11800, 12800, 13800,
		// 78-80
		14800, 15000, 15800,
		// 81-83
		17800, 18800, 19800,
		// 84-86
		20000, 21800, 23800,
		// 87-88
		24800, 26800
	};
}
