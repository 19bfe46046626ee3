/*
 * Groups attribute IDs into int arrays, STYLEABLE_01 to STYLEABLE_67, and names positions inside
 * ten of them: 18, 19, 21, 22, 34, 42, 51, 55, 62 and 64. The class has no methods. Code elsewhere
 * pairs an array with one of its own position fields, so STYLEABLE_18[STYLEABLE_18_INDEX_5] reads
 * the sixth entry, 16842999. Each position field is tied to the exact order of its own array:
 * inserting, removing or reordering an entry shifts every later position, and the matching fields
 * then point at different IDs. All fields are static, so every reader in the program shares the
 * same array objects.
 */
package app.resources;

/**
 * スタイル属性 ID の配列と、各配列内での属性の位置を保持します。<br/>
 * 位置を表す定数は、対応する配列の添字として使用します。<br/>
 */
public final class ResourceIds {

	/**
	 * Holds 29 IDs in ascending order, so valid indices are 0 to 28, and no position fields are
	 * declared for it. Its first two entries, 2130968648 and 2130968655, also open STYLEABLE_04,
	 * but from index 2 the two arrays differ (2130968656 here, 2130968780 there). A position taken
	 * from one array therefore cannot be used on the other.
	 */
	public static int[] STYLEABLE_01 = new int[]
	{
		2130968648,
		2130968655,
		2130968656,
		2130968818,
		2130968819,
		2130968820,
		2130968821,
		2130968822,
		2130968823,
		2130968861,
		2130968890,
		2130968891,
		2130968918,
		2130969018,
		2130969025,
		2130969031,
		2130969032,
		2130969035,
		2130969049,
		2130969069,
		2130969186,
		2130969276,
		2130969337,
		2130969356,
		2130969357,
		2130969456,
		2130969460,
		2130969559,
		2130969571
	};
	/**
	 * One-entry array: only index 0 is valid, and index 1 throws ArrayIndexOutOfBoundsException.
	 * The same ID, 16842931, is also the first of the four entries in STYLEABLE_36.
	 */
	public static int[] STYLEABLE_02 = new int[]
	{
		16842931
	};
	/**
	 * Single entry, index 0 only. The ID 16843071 also sits at index 11 of STYLEABLE_18 and at
	 * index 9 of STYLEABLE_19, where STYLEABLE_19_INDEX_9 names it, so one ID can have a different
	 * position in each array that holds it.
	 */
	public static int[] STYLEABLE_03 = new int[]
	{
		16843071
	};
	public static int[] STYLEABLE_04 = new int[]
	{
		2130968648,
		2130968655,
		2130968780,
		2130969018,
		2130969460,
		2130969571
	};
	public static int[] STYLEABLE_05 = new int[]
	{
		2130968946,
		2130969055
	};
	public static int[] STYLEABLE_06 = new int[]
	{
		16842994,
		2130968702,
		2130968703,
		2130969174,
		2130969175,
		2130969271,
		2130969410,
		2130969412
	};
	/**
	 * Holds the same six IDs, in the same order, as STYLEABLE_56. Each comes from its own new
	 * int[] expression, so they are two distinct array objects, and a write into one is not seen
	 * through the other.
	 */
	public static int[] STYLEABLE_07 = new int[]
	{
		16843036,
		16843156,
		16843157,
		16843158,
		16843532,
		16843533
	};
	/**
	 * 16843161 is at index 1 here but at index 0 in STYLEABLE_09 and STYLEABLE_57, so the position
	 * of a shared ID depends on the array.
	 */
	public static int[] STYLEABLE_08 = new int[]
	{
		16842960,
		16843161
	};
	public static int[] STYLEABLE_09 = new int[]
	{
		16843161,
		16843849,
		16843850,
		16843851
	};
	public static int[] STYLEABLE_10 = new int[]
	{
		16843033,
		2130969433,
		2130969557,
		2130969558
	};
	public static int[] STYLEABLE_11 = new int[]
	{
		16843074,
		2130969553,
		2130969554,
		2130969555
	};
	public static int[] STYLEABLE_12 = new int[]
	{
		16842804,
		16843117,
		16843118,
		16843119,
		16843120,
		16843666,
		16843667
	};
	public static int[] STYLEABLE_13 = new int[]
	{
		16842804,
		2130968642,
		2130968643,
		2130968644,
		2130968645,
		2130968646,
		2130968899,
		2130968900,
		2130968901,
		2130968902,
		2130968904,
		2130968905,
		2130968906,
		2130968907,
		2130968921,
		2130968973,
		2130968995,
		2130969004,
		2130969093,
		2130969167,
		2130969509,
		2130969537
	};
	/**
	 * The largest array: 127 ascending IDs at indices 0 to 126. No position fields are declared
	 * for it, so any reader must index it with its own numbers.
	 */
	public static int[] STYLEABLE_14 = new int[]
	{
		16842839,
		16842926,
		2130968577,
		2130968578,
		2130968579,
		2130968580,
		2130968581,
		2130968582,
		2130968583,
		2130968584,
		2130968585,
		2130968586,
		2130968587,
		2130968588,
		2130968589,
		2130968591,
		2130968592,
		2130968593,
		2130968594,
		2130968595,
		2130968596,
		2130968597,
		2130968598,
		2130968599,
		2130968600,
		2130968601,
		2130968602,
		2130968603,
		2130968604,
		2130968605,
		2130968606,
		2130968607,
		2130968608,
		2130968609,
		2130968614,
		2130968617,
		2130968618,
		2130968619,
		2130968620,
		2130968641,
		2130968678,
		2130968695,
		2130968696,
		2130968697,
		2130968698,
		2130968699,
		2130968705,
		2130968706,
		2130968734,
		2130968743,
		2130968788,
		2130968789,
		2130968790,
		2130968791,
		2130968792,
		2130968793,
		2130968794,
		2130968801,
		2130968802,
		2130968809,
		2130968833,
		2130968881,
		2130968886,
		2130968887,
		2130968892,
		2130968894,
		2130968910,
		2130968911,
		2130968914,
		2130968915,
		2130968917,
		2130969031,
		2130969047,
		2130969170,
		2130969171,
		2130969172,
		2130969173,
		2130969176,
		2130969177,
		2130969178,
		2130969179,
		2130969180,
		2130969181,
		2130969182,
		2130969183,
		2130969184,
		2130969304,
		2130969305,
		2130969306,
		2130969336,
		2130969338,
		2130969361,
		2130969363,
		2130969364,
		2130969365,
		2130969384,
		2130969389,
		2130969391,
		2130969392,
		2130969423,
		2130969424,
		2130969472,
		2130969520,
		2130969522,
		2130969523,
		2130969524,
		2130969526,
		2130969527,
		2130969528,
		2130969529,
		2130969532,
		2130969533,
		2130969573,
		2130969574,
		2130969576,
		2130969577,
		2130969617,
		2130969627,
		2130969628,
		2130969629,
		2130969630,
		2130969631,
		2130969632,
		2130969633,
		2130969634,
		2130969635,
		2130969636
	};
	public static int[] STYLEABLE_15 = new int[]
	{
		2130968624
	};
	public static int[] STYLEABLE_16 = new int[]
	{
		16843173,
		16843551,
		16844359,
		2130968625,
		2130969089
	};
	public static int[] STYLEABLE_17 = new int[]
	{
		16843015,
		2130968700,
		2130968708,
		2130968709
	};
	/**
	 * 109 ascending IDs at indices 0 to 108. STYLEABLE_21 starts with the same thirteen IDs, then
	 * inserts 16843189 and 16843190 at indices 13 and 14. From there on, each ID sits two places
	 * later in STYLEABLE_21 than here: 16843551 is index 13 here and index 15 there.
	 */
	public static int[] STYLEABLE_18 = new int[]
	{
		16842948,
		16842960,
		16842972,
		16842996,
		16842997,
		16842999,
		16843000,
		16843001,
		16843002,
		16843039,
		16843040,
		16843071,
		16843072,
		16843551,
		16843552,
		16843553,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843701,
		16843702,
		16843770,
		16843840,
		2130968630,
		2130968663,
		2130968664,
		2130968665,
		2130968729,
		2130968814,
		2130968898,
		2130968975,
		2130968976,
		2130968977,
		2130968978,
		2130968979,
		2130968980,
		2130968981,
		2130968982,
		2130968983,
		2130968984,
		2130968985,
		2130968986,
		2130968987,
		2130968989,
		2130968990,
		2130968991,
		2130968992,
		2130968993,
		2130969108,
		2130969109,
		2130969110,
		2130969111,
		2130969112,
		2130969113,
		2130969114,
		2130969115,
		2130969116,
		2130969117,
		2130969118,
		2130969119,
		2130969120,
		2130969121,
		2130969122,
		2130969123,
		2130969124,
		2130969125,
		2130969126,
		2130969127,
		2130969128,
		2130969129,
		2130969130,
		2130969131,
		2130969132,
		2130969133,
		2130969134,
		2130969135,
		2130969136,
		2130969137,
		2130969138,
		2130969139,
		2130969140,
		2130969141,
		2130969142,
		2130969143,
		2130969144,
		2130969145,
		2130969146,
		2130969147,
		2130969148,
		2130969149,
		2130969151,
		2130969152,
		2130969153,
		2130969154,
		2130969155,
		2130969156,
		2130969157,
		2130969158,
		2130969265,
		2130969266,
		2130969312,
		2130969324,
		2130969593,
		2130969595,
		2130969618
	};
	/**
	 * 90 IDs at indices 0 to 89. It shares long runs with STYLEABLE_18, but its leading entries
	 * differ, so the same ID lands at a different position. For example, 2130969108 is index 39
	 * here and index 52 in STYLEABLE_18, so only the STYLEABLE_19_INDEX fields apply to this
	 * array.
	 */
	public static int[] STYLEABLE_19 = new int[]
	{
		16842948,
		16842965,
		16842966,
		16842967,
		16842968,
		16842969,
		16842972,
		16843039,
		16843040,
		16843071,
		16843072,
		16843699,
		16843700,
		16843840,
		2130968663,
		2130968664,
		2130968665,
		2130968729,
		2130968811,
		2130968814,
		2130968975,
		2130968976,
		2130968977,
		2130968978,
		2130968979,
		2130968980,
		2130968981,
		2130968982,
		2130968983,
		2130968984,
		2130968985,
		2130968986,
		2130968987,
		2130968989,
		2130968990,
		2130968991,
		2130968992,
		2130968993,
		2130969100,
		2130969108,
		2130969109,
		2130969110,
		2130969111,
		2130969112,
		2130969113,
		2130969114,
		2130969115,
		2130969116,
		2130969117,
		2130969118,
		2130969119,
		2130969120,
		2130969121,
		2130969122,
		2130969123,
		2130969124,
		2130969125,
		2130969126,
		2130969127,
		2130969128,
		2130969129,
		2130969130,
		2130969131,
		2130969132,
		2130969133,
		2130969134,
		2130969135,
		2130969136,
		2130969137,
		2130969138,
		2130969139,
		2130969140,
		2130969141,
		2130969142,
		2130969143,
		2130969144,
		2130969145,
		2130969146,
		2130969147,
		2130969148,
		2130969149,
		2130969151,
		2130969152,
		2130969153,
		2130969154,
		2130969155,
		2130969156,
		2130969157,
		2130969158,
		2130969161
	};
	public static int[] STYLEABLE_20 = new int[]
	{
		2130968816,
		2130969329
	};
	/**
	 * 111 IDs at indices 0 to 110. Compared with STYLEABLE_18, it adds 16843189, 16843190 and
	 * 2130968879 and lacks 2130969618, so its length and positions differ even though most IDs
	 * match.
	 */
	public static int[] STYLEABLE_21 = new int[]
	{
		16842948,
		16842960,
		16842972,
		16842996,
		16842997,
		16842999,
		16843000,
		16843001,
		16843002,
		16843039,
		16843040,
		16843071,
		16843072,
		16843189,
		16843190,
		16843551,
		16843552,
		16843553,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843701,
		16843702,
		16843770,
		16843840,
		2130968630,
		2130968663,
		2130968664,
		2130968665,
		2130968729,
		2130968814,
		2130968879,
		2130968898,
		2130968975,
		2130968976,
		2130968977,
		2130968978,
		2130968979,
		2130968980,
		2130968981,
		2130968982,
		2130968983,
		2130968984,
		2130968985,
		2130968986,
		2130968987,
		2130968989,
		2130968990,
		2130968991,
		2130968992,
		2130968993,
		2130969108,
		2130969109,
		2130969110,
		2130969111,
		2130969112,
		2130969113,
		2130969114,
		2130969115,
		2130969116,
		2130969117,
		2130969118,
		2130969119,
		2130969120,
		2130969121,
		2130969122,
		2130969123,
		2130969124,
		2130969125,
		2130969126,
		2130969127,
		2130969128,
		2130969129,
		2130969130,
		2130969131,
		2130969132,
		2130969133,
		2130969134,
		2130969135,
		2130969136,
		2130969137,
		2130969138,
		2130969139,
		2130969140,
		2130969141,
		2130969142,
		2130969143,
		2130969144,
		2130969145,
		2130969146,
		2130969147,
		2130969148,
		2130969149,
		2130969151,
		2130969152,
		2130969153,
		2130969154,
		2130969155,
		2130969156,
		2130969157,
		2130969158,
		2130969265,
		2130969266,
		2130969312,
		2130969324,
		2130969593,
		2130969595
	};
	/**
	 * Nine IDs, and all nine positions have a named field, STYLEABLE_22_INDEX_0 to _8, so the
	 * array must keep at least nine entries for those fields to stay in range.
	 */
	public static int[] STYLEABLE_22 = new int[]
	{
		2130968640,
		2130968855,
		2130968856,
		2130968857,
		2130968858,
		2130968859,
		2130968860,
		2130968862,
		2130968863
	};
	public static int[] STYLEABLE_23 = new int[]
	{
		2130968638,
		2130968639,
		2130968662,
		2130968787,
		2130968903,
		2130969011,
		2130969422,
		2130969541
	};
	public static int[] STYLEABLE_24 = new int[]
	{
		2130968996,
		2130968997,
		2130968998,
		2130968999,
		2130969000,
		2130969001,
		2130969002
	};
	public static int[] STYLEABLE_25 = new int[]
	{
		16844082,
		16844083,
		16844095,
		16844143,
		16844144,
		2130968994,
		2130969003,
		2130969004,
		2130969005,
		2130969600
	};
	public static int[] STYLEABLE_26 = new int[]
	{
		16843165,
		16843166,
		16843169,
		16843170,
		16843171,
		16843172,
		16843265,
		16843275,
		16844048,
		16844049,
		16844050,
		16844051
	};
	public static int[] STYLEABLE_27 = new int[]
	{
		16843173,
		16844052
	};
	public static int[] STYLEABLE_28 = new int[]
	{
		2130968627,
		2130968694,
		2130968832,
		2130968852,
		2130969295,
		2130969374,
		2130969375,
		2130969377,
		2130969620
	};
	/**
	 * Index 10 holds 16843770 here. STYLEABLE_30 omits 16843552 and 16843553, so in that array the
	 * same ID moves to index 8.
	 */
	public static int[] STYLEABLE_29 = new int[]
	{
		16843551,
		16843552,
		16843553,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843770,
		16843840,
		2130968854,
		2130969010,
		2130969265,
		2130969267,
		2130969593,
		2130969595
	};
	/**
	 * Twenty IDs that end in 2130969622 to 2130969625, while STYLEABLE_32 ends in 2130969621 to
	 * 2130969624. At index 16, for instance, this array holds 2130969622 and STYLEABLE_32 holds
	 * 2130969621.
	 */
	public static int[] STYLEABLE_30 = new int[]
	{
		16843551,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843770,
		16843840,
		2130968854,
		2130969010,
		2130969265,
		2130969267,
		2130969593,
		2130969595,
		2130969622,
		2130969623,
		2130969624,
		2130969625
	};
	public static int[] STYLEABLE_31 = new int[]
	{
		2130968854,
		2130968898,
		2130969010,
		2130969086,
		2130969267,
		2130969312,
		2130969318,
		2130969319,
		2130969320,
		2130969321,
		2130969416,
		2130969593
	};
	public static int[] STYLEABLE_32 = new int[]
	{
		16843551,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843770,
		16843840,
		2130968854,
		2130969010,
		2130969265,
		2130969267,
		2130969593,
		2130969595,
		2130969621,
		2130969622,
		2130969623,
		2130969624
	};
	public static int[] STYLEABLE_33 = new int[]
	{
		2130969010,
		2130969267,
		2130969268,
		2130969269,
		2130969286,
		2130969288,
		2130969289,
		2130969597,
		2130969598,
		2130969599
	};
	/**
	 * 67 IDs at indices 0 to 66. Unlike STYLEABLE_18 and STYLEABLE_19, its run from 2130969108
	 * lacks 2130969139, so 2130969140 sits at index 45 here and at index 84 in STYLEABLE_18.
	 * Positions from those arrays cannot be swapped with the STYLEABLE_34_INDEX fields.
	 */
	public static int[] STYLEABLE_34 = new int[]
	{
		16842948,
		16842996,
		16842997,
		16842999,
		16843000,
		16843001,
		16843002,
		16843701,
		16843702,
		2130968663,
		2130968664,
		2130968665,
		2130968729,
		2130968814,
		2130969108,
		2130969109,
		2130969110,
		2130969111,
		2130969112,
		2130969113,
		2130969114,
		2130969115,
		2130969116,
		2130969117,
		2130969118,
		2130969119,
		2130969120,
		2130969121,
		2130969122,
		2130969123,
		2130969124,
		2130969125,
		2130969126,
		2130969127,
		2130969128,
		2130969129,
		2130969130,
		2130969131,
		2130969132,
		2130969133,
		2130969134,
		2130969135,
		2130969136,
		2130969137,
		2130969138,
		2130969140,
		2130969141,
		2130969142,
		2130969143,
		2130969144,
		2130969145,
		2130969146,
		2130969147,
		2130969148,
		2130969149,
		2130969151,
		2130969152,
		2130969153,
		2130969154,
		2130969155,
		2130969156,
		2130969157,
		2130969158,
		2130969229,
		2130969233,
		2130969239,
		2130969243
	};
	public static int[] STYLEABLE_35 = new int[]
	{
		16842927,
		16842948,
		16843046,
		16843047,
		16843048,
		2130968891,
		2130968893,
		2130969234,
		2130969405
	};
	public static int[] STYLEABLE_36 = new int[]
	{
		16842931,
		16842996,
		16842997,
		16843137
	};
	public static int[] STYLEABLE_37 = new int[]
	{
		16843436,
		16843437
	};
	public static int[] STYLEABLE_38 = new int[]
	{
		16842766,
		16842960,
		16843156,
		16843230,
		16843231,
		16843232
	};
	public static int[] STYLEABLE_39 = new int[]
	{
		16842754,
		16842766,
		16842960,
		16843014,
		16843156,
		16843230,
		16843231,
		16843233,
		16843234,
		16843235,
		16843236,
		16843237,
		16843375,
		2130968590,
		2130968610,
		2130968612,
		2130968626,
		2130968817,
		2130969042,
		2130969043,
		2130969285,
		2130969403,
		2130969579
	};
	public static int[] STYLEABLE_40 = new int[]
	{
		16842926,
		16843052,
		16843053,
		16843054,
		16843055,
		16843056,
		16843057,
		2130969353,
		2130969454
	};
	public static int[] STYLEABLE_41 = new int[]
	{
		2130969244,
		2130969245,
		2130969246,
		2130969247,
		2130969248,
		2130969249
	};
	public static int[] STYLEABLE_42 = new int[]
	{
		2130968630,
		2130968898,
		2130969264,
		2130969266,
		2130969312,
		2130969593
	};
	public static int[] STYLEABLE_43 = new int[]
	{
		2130969287,
		2130969290
	};
	public static int[] STYLEABLE_44 = new int[]
	{
		2130968635,
		2130968853,
		2130969100,
		2130969250,
		2130969265,
		2130969407
	};
	public static int[] STYLEABLE_45 = new int[]
	{
		2130968871,
		2130969101
	};
	public static int[] STYLEABLE_46 = new int[]
	{
		2130969506,
		2130969507,
		2130969508
	};
	public static int[] STYLEABLE_47 = new int[]
	{
		2130968768,
		2130969504
	};
	public static int[] STYLEABLE_48 = new int[]
	{
		2130968895,
		2130968896,
		2130968897,
		2130969166,
		2130969225,
		2130969232,
		2130969270,
		2130969280,
		2130969291,
		2130969580,
		2130969581,
		2130969582
	};
	public static int[] STYLEABLE_49 = new int[]
	{
		16843126,
		16843465,
		2130969294
	};
	public static int[] STYLEABLE_50 = new int[]
	{
		2130969442
	};
	public static int[] STYLEABLE_51 = new int[]
	{
		16842972,
		16843551,
		2130969139,
		2130969265,
		2130969618
	};
	public static int[] STYLEABLE_52 = new int[]
	{
		2130969296,
		2130969302
	};
	public static int[] STYLEABLE_53 = new int[]
	{
		16842970,
		16843039,
		16843296,
		16843364,
		2130968773,
		2130968810,
		2130968873,
		2130969013,
		2130969044,
		2130969099,
		2130969358,
		2130969359,
		2130969382,
		2130969383,
		2130969455,
		2130969464,
		2130969619
	};
	public static int[] STYLEABLE_54 = new int[]
	{
		16842930,
		16843126,
		16843131,
		16843362,
		2130969337
	};
	public static int[] STYLEABLE_55 = new int[]
	{
		16842960,
		2130968815
	};
	/**
	 * Same six IDs as STYLEABLE_07, held in a separate array object. Neither array has position
	 * fields, so reordering one does not require changing any named index.
	 */
	public static int[] STYLEABLE_56 = new int[]
	{
		16843036,
		16843156,
		16843157,
		16843158,
		16843532,
		16843533
	};
	/**
	 * Single entry 16843161, the ID that STYLEABLE_08 keeps at index 1 and STYLEABLE_09 keeps at
	 * index 0.
	 */
	public static int[] STYLEABLE_57 = new int[]
	{
		16843161
	};
	public static int[] STYLEABLE_58 = new int[]
	{
		2130968874
	};
	public static int[] STYLEABLE_59 = new int[]
	{
		16843044,
		16843045,
		16843074,
		2130969409,
		2130969432,
		2130969468,
		2130969469,
		2130969473,
		2130969547,
		2130969548,
		2130969549,
		2130969583,
		2130969590,
		2130969591
	};
	/**
	 * Its last four IDs, at indices 12 to 15, also appear in STYLEABLE_13, but there they sit at
	 * indices 16, 17, 20 and 21.
	 */
	public static int[] STYLEABLE_60 = new int[]
	{
		16842901,
		16842902,
		16842903,
		16842904,
		16842906,
		16842907,
		16843105,
		16843106,
		16843107,
		16843108,
		16843692,
		16844165,
		2130968995,
		2130969004,
		2130969509,
		2130969537
	};
	/**
	 * Reuses the six IDs 2130968818 to 2130968823 that STYLEABLE_01 holds at indices 3 to 8, but
	 * here they sit at indices 5 to 10.
	 */
	public static int[] STYLEABLE_61 = new int[]
	{
		16842927,
		16843072,
		2130968701,
		2130968781,
		2130968782,
		2130968818,
		2130968819,
		2130968820,
		2130968821,
		2130968822,
		2130968823,
		2130969186,
		2130969187,
		2130969227,
		2130969235,
		2130969273,
		2130969274,
		2130969337,
		2130969456,
		2130969458,
		2130969459,
		2130969559,
		2130969563,
		2130969564,
		2130969565,
		2130969566,
		2130969567,
		2130969568,
		2130969569,
		2130969570
	};
	/**
	 * Eleven ascending IDs, each with a position field STYLEABLE_62_INDEX_0 to _10. Index 0 is
	 * 16843552 and index 10 is 16843840.
	 */
	public static int[] STYLEABLE_62 = new int[]
	{
		16843552,
		16843553,
		16843554,
		16843555,
		16843556,
		16843557,
		16843558,
		16843559,
		16843560,
		16843770,
		16843840
	};
	public static int[] STYLEABLE_63 = new int[]
	{
		16842960,
		2130968647,
		2130968812,
		2130968813,
		2130968913,
		2130969101,
		2130969262,
		2130969312,
		2130969435,
		2130969592,
		2130969594
	};
	/**
	 * Starts with 2130968815, the ID at index 1 of STYLEABLE_55. The two arrays carry separate
	 * position fields for that same ID: STYLEABLE_55_INDEX_1 there and STYLEABLE_64_INDEX_0 here.
	 */
	public static int[] STYLEABLE_64 = new int[]
	{
		2130968815,
		2130969367,
		2130969368,
		2130969369,
		2130969370
	};
	public static int[] STYLEABLE_65 = new int[]
	{
		16842752,
		16842970,
		2130969298,
		2130969301,
		2130969539
	};
	public static int[] STYLEABLE_66 = new int[]
	{
		16842964,
		2130968657,
		2130968658
	};
	/**
	 * Three IDs. 16842994, at index 1 here, is the first entry of STYLEABLE_06.
	 */
	public static int[] STYLEABLE_67 = new int[]
	{
		16842960,
		16842994,
		16842995
	};
	
	/** STYLEABLE_18 内の属性の位置 */
	public static int STYLEABLE_18_INDEX_0 = 0;
	/**
	 * Each value equals the field's own suffix, so STYLEABLE_18_INDEX_n is n; for example,
	 * STYLEABLE_18[STYLEABLE_18_INDEX_1] gives 16842960. These fields are not declared final, so
	 * they are not constant expressions: Java will not accept them as switch case labels, and each
	 * use reads the field at run time.
	 */
	public static int STYLEABLE_18_INDEX_1 = 1;
	public static int STYLEABLE_18_INDEX_2 = 2;
	public static int STYLEABLE_18_INDEX_3 = 3;
	public static int STYLEABLE_18_INDEX_4 = 4;
	public static int STYLEABLE_18_INDEX_5 = 5;
	public static int STYLEABLE_18_INDEX_6 = 6;
	public static int STYLEABLE_18_INDEX_7 = 7;
	public static int STYLEABLE_18_INDEX_8 = 8;
	/**
	 * Positions 9 to 12 have no field. Index 13 holds 16843551, and the fields run without a gap
	 * through index 33, which holds 2130968898.
	 */
	public static int STYLEABLE_18_INDEX_13 = 13;
	public static int STYLEABLE_18_INDEX_14 = 14;
	public static int STYLEABLE_18_INDEX_15 = 15;
	public static int STYLEABLE_18_INDEX_16 = 16;
	public static int STYLEABLE_18_INDEX_17 = 17;
	public static int STYLEABLE_18_INDEX_18 = 18;
	public static int STYLEABLE_18_INDEX_19 = 19;
	public static int STYLEABLE_18_INDEX_20 = 20;
	public static int STYLEABLE_18_INDEX_21 = 21;
	public static int STYLEABLE_18_INDEX_22 = 22;
	public static int STYLEABLE_18_INDEX_23 = 23;
	public static int STYLEABLE_18_INDEX_24 = 24;
	public static int STYLEABLE_18_INDEX_25 = 25;
	public static int STYLEABLE_18_INDEX_26 = 26;
	public static int STYLEABLE_18_INDEX_27 = 27;
	public static int STYLEABLE_18_INDEX_28 = 28;
	public static int STYLEABLE_18_INDEX_29 = 29;
	public static int STYLEABLE_18_INDEX_30 = 30;
	public static int STYLEABLE_18_INDEX_31 = 31;
	public static int STYLEABLE_18_INDEX_32 = 32;
	public static int STYLEABLE_18_INDEX_33 = 33;
	/**
	 * Positions 34 to 51, holding 2130968975 to 2130968993, are skipped. Index 52 holds
	 * 2130969108, and the fields continue without a gap up to 104.
	 */
	public static int STYLEABLE_18_INDEX_52 = 52;
	public static int STYLEABLE_18_INDEX_53 = 53;
	public static int STYLEABLE_18_INDEX_54 = 54;
	public static int STYLEABLE_18_INDEX_55 = 55;
	public static int STYLEABLE_18_INDEX_56 = 56;
	public static int STYLEABLE_18_INDEX_57 = 57;
	public static int STYLEABLE_18_INDEX_58 = 58;
	public static int STYLEABLE_18_INDEX_59 = 59;
	public static int STYLEABLE_18_INDEX_60 = 60;
	public static int STYLEABLE_18_INDEX_61 = 61;
	public static int STYLEABLE_18_INDEX_62 = 62;
	public static int STYLEABLE_18_INDEX_63 = 63;
	public static int STYLEABLE_18_INDEX_64 = 64;
	public static int STYLEABLE_18_INDEX_65 = 65;
	public static int STYLEABLE_18_INDEX_66 = 66;
	public static int STYLEABLE_18_INDEX_67 = 67;
	public static int STYLEABLE_18_INDEX_68 = 68;
	public static int STYLEABLE_18_INDEX_69 = 69;
	public static int STYLEABLE_18_INDEX_70 = 70;
	public static int STYLEABLE_18_INDEX_71 = 71;
	public static int STYLEABLE_18_INDEX_72 = 72;
	public static int STYLEABLE_18_INDEX_73 = 73;
	public static int STYLEABLE_18_INDEX_74 = 74;
	public static int STYLEABLE_18_INDEX_75 = 75;
	public static int STYLEABLE_18_INDEX_76 = 76;
	public static int STYLEABLE_18_INDEX_77 = 77;
	public static int STYLEABLE_18_INDEX_78 = 78;
	public static int STYLEABLE_18_INDEX_79 = 79;
	public static int STYLEABLE_18_INDEX_80 = 80;
	public static int STYLEABLE_18_INDEX_81 = 81;
	public static int STYLEABLE_18_INDEX_82 = 82;
	public static int STYLEABLE_18_INDEX_83 = 83;
	public static int STYLEABLE_18_INDEX_84 = 84;
	public static int STYLEABLE_18_INDEX_85 = 85;
	public static int STYLEABLE_18_INDEX_86 = 86;
	public static int STYLEABLE_18_INDEX_87 = 87;
	public static int STYLEABLE_18_INDEX_88 = 88;
	public static int STYLEABLE_18_INDEX_89 = 89;
	public static int STYLEABLE_18_INDEX_90 = 90;
	public static int STYLEABLE_18_INDEX_91 = 91;
	public static int STYLEABLE_18_INDEX_92 = 92;
	public static int STYLEABLE_18_INDEX_93 = 93;
	public static int STYLEABLE_18_INDEX_94 = 94;
	public static int STYLEABLE_18_INDEX_95 = 95;
	public static int STYLEABLE_18_INDEX_96 = 96;
	public static int STYLEABLE_18_INDEX_97 = 97;
	public static int STYLEABLE_18_INDEX_98 = 98;
	public static int STYLEABLE_18_INDEX_99 = 99;
	public static int STYLEABLE_18_INDEX_100 = 100;
	public static int STYLEABLE_18_INDEX_101 = 101;
	public static int STYLEABLE_18_INDEX_102 = 102;
	public static int STYLEABLE_18_INDEX_103 = 103;
	public static int STYLEABLE_18_INDEX_104 = 104;
	/**
	 * Index 105, which holds 2130969324, has no field. Fields 106 to 108 cover the last three
	 * entries, and 108 is the highest valid position in this 109-entry array.
	 */
	public static int STYLEABLE_18_INDEX_106 = 106;
	public static int STYLEABLE_18_INDEX_107 = 107;
	public static int STYLEABLE_18_INDEX_108 = 108;
	/** STYLEABLE_19 内の属性の位置 */
	public static int STYLEABLE_19_INDEX_0 = 0;
	/**
	 * Positions 1 to 5 of STYLEABLE_19 have no field. Index 0 holds 16842948 and index 6 holds
	 * 16842972, the same IDs found at indices 0 and 2 of STYLEABLE_18.
	 */
	public static int STYLEABLE_19_INDEX_6 = 6;
	public static int STYLEABLE_19_INDEX_7 = 7;
	public static int STYLEABLE_19_INDEX_8 = 8;
	public static int STYLEABLE_19_INDEX_9 = 9;
	public static int STYLEABLE_19_INDEX_10 = 10;
	/**
	 * Indices 11 and 12 are skipped. Indices 13, 14 and 15 give 16843840, 2130968663 and
	 * 2130968664.
	 */
	public static int STYLEABLE_19_INDEX_13 = 13;
	public static int STYLEABLE_19_INDEX_14 = 14;
	public static int STYLEABLE_19_INDEX_15 = 15;
	public static int STYLEABLE_19_INDEX_16 = 16;
	/**
	 * Index 17 is skipped, and indices 18 and 19 give 2130968811 and 2130968814. Positions 20 to
	 * 37 have no field.
	 */
	public static int STYLEABLE_19_INDEX_18 = 18;
	public static int STYLEABLE_19_INDEX_19 = 19;
	/**
	 * From index 38, which holds 2130969100, the fields run without a gap to 89. That is the last
	 * index of this 90-entry array and holds 2130969161.
	 */
	public static int STYLEABLE_19_INDEX_38 = 38;
	public static int STYLEABLE_19_INDEX_39 = 39;
	public static int STYLEABLE_19_INDEX_40 = 40;
	public static int STYLEABLE_19_INDEX_41 = 41;
	public static int STYLEABLE_19_INDEX_42 = 42;
	public static int STYLEABLE_19_INDEX_43 = 43;
	public static int STYLEABLE_19_INDEX_44 = 44;
	public static int STYLEABLE_19_INDEX_45 = 45;
	public static int STYLEABLE_19_INDEX_46 = 46;
	public static int STYLEABLE_19_INDEX_47 = 47;
	public static int STYLEABLE_19_INDEX_48 = 48;
	public static int STYLEABLE_19_INDEX_49 = 49;
	public static int STYLEABLE_19_INDEX_50 = 50;
	public static int STYLEABLE_19_INDEX_51 = 51;
	public static int STYLEABLE_19_INDEX_52 = 52;
	public static int STYLEABLE_19_INDEX_53 = 53;
	public static int STYLEABLE_19_INDEX_54 = 54;
	public static int STYLEABLE_19_INDEX_55 = 55;
	public static int STYLEABLE_19_INDEX_56 = 56;
	public static int STYLEABLE_19_INDEX_57 = 57;
	public static int STYLEABLE_19_INDEX_58 = 58;
	public static int STYLEABLE_19_INDEX_59 = 59;
	public static int STYLEABLE_19_INDEX_60 = 60;
	public static int STYLEABLE_19_INDEX_61 = 61;
	public static int STYLEABLE_19_INDEX_62 = 62;
	public static int STYLEABLE_19_INDEX_63 = 63;
	public static int STYLEABLE_19_INDEX_64 = 64;
	public static int STYLEABLE_19_INDEX_65 = 65;
	public static int STYLEABLE_19_INDEX_66 = 66;
	public static int STYLEABLE_19_INDEX_67 = 67;
	public static int STYLEABLE_19_INDEX_68 = 68;
	public static int STYLEABLE_19_INDEX_69 = 69;
	public static int STYLEABLE_19_INDEX_70 = 70;
	public static int STYLEABLE_19_INDEX_71 = 71;
	public static int STYLEABLE_19_INDEX_72 = 72;
	public static int STYLEABLE_19_INDEX_73 = 73;
	public static int STYLEABLE_19_INDEX_74 = 74;
	public static int STYLEABLE_19_INDEX_75 = 75;
	public static int STYLEABLE_19_INDEX_76 = 76;
	public static int STYLEABLE_19_INDEX_77 = 77;
	public static int STYLEABLE_19_INDEX_78 = 78;
	public static int STYLEABLE_19_INDEX_79 = 79;
	public static int STYLEABLE_19_INDEX_80 = 80;
	public static int STYLEABLE_19_INDEX_81 = 81;
	public static int STYLEABLE_19_INDEX_82 = 82;
	public static int STYLEABLE_19_INDEX_83 = 83;
	public static int STYLEABLE_19_INDEX_84 = 84;
	public static int STYLEABLE_19_INDEX_85 = 85;
	public static int STYLEABLE_19_INDEX_86 = 86;
	public static int STYLEABLE_19_INDEX_87 = 87;
	public static int STYLEABLE_19_INDEX_88 = 88;
	public static int STYLEABLE_19_INDEX_89 = 89;
	/** STYLEABLE_21 内の属性の位置 */
	public static int STYLEABLE_21_INDEX_15 = 15;
	/**
	 * STYLEABLE_21 has fields only from index 15 on. Indices 15 to 24 hold 16843551 to 16843560,
	 * the same IDs that STYLEABLE_18_INDEX_13 to _22 reach in STYLEABLE_18.
	 */
	public static int STYLEABLE_21_INDEX_16 = 16;
	public static int STYLEABLE_21_INDEX_17 = 17;
	public static int STYLEABLE_21_INDEX_18 = 18;
	public static int STYLEABLE_21_INDEX_19 = 19;
	public static int STYLEABLE_21_INDEX_20 = 20;
	public static int STYLEABLE_21_INDEX_21 = 21;
	public static int STYLEABLE_21_INDEX_22 = 22;
	public static int STYLEABLE_21_INDEX_23 = 23;
	public static int STYLEABLE_21_INDEX_24 = 24;
	/**
	 * Indices 25 and 26, holding 16843701 and 16843702, are skipped. Indices 27 and 28 give
	 * 16843770 and 16843840, which are positions 25 and 26 in STYLEABLE_18.
	 */
	public static int STYLEABLE_21_INDEX_27 = 27;
	public static int STYLEABLE_21_INDEX_28 = 28;
	/** STYLEABLE_22 内の属性の位置 */
	public static int STYLEABLE_22_INDEX_0 = 0;
	/**
	 * Covers every position of the nine-entry STYLEABLE_22, and 8 is its last valid index.
	 */
	public static int STYLEABLE_22_INDEX_1 = 1;
	public static int STYLEABLE_22_INDEX_2 = 2;
	public static int STYLEABLE_22_INDEX_3 = 3;
	public static int STYLEABLE_22_INDEX_4 = 4;
	public static int STYLEABLE_22_INDEX_5 = 5;
	public static int STYLEABLE_22_INDEX_6 = 6;
	public static int STYLEABLE_22_INDEX_7 = 7;
	public static int STYLEABLE_22_INDEX_8 = 8;
	/** STYLEABLE_34 内の属性の位置 */
	public static int STYLEABLE_34_INDEX_0 = 0;
	/**
	 * STYLEABLE_34_INDEX_0 to _13 cover its first fourteen entries, from 16842948 to 2130968814.
	 */
	public static int STYLEABLE_34_INDEX_1 = 1;
	public static int STYLEABLE_34_INDEX_2 = 2;
	public static int STYLEABLE_34_INDEX_3 = 3;
	public static int STYLEABLE_34_INDEX_4 = 4;
	public static int STYLEABLE_34_INDEX_5 = 5;
	public static int STYLEABLE_34_INDEX_6 = 6;
	public static int STYLEABLE_34_INDEX_7 = 7;
	public static int STYLEABLE_34_INDEX_8 = 8;
	public static int STYLEABLE_34_INDEX_9 = 9;
	public static int STYLEABLE_34_INDEX_10 = 10;
	public static int STYLEABLE_34_INDEX_11 = 11;
	public static int STYLEABLE_34_INDEX_12 = 12;
	public static int STYLEABLE_34_INDEX_13 = 13;
	/**
	 * Indices 14 and 15, holding 2130969108 and 2130969109, are skipped. The run starts at 16,
	 * which holds 2130969110, and continues to 29.
	 */
	public static int STYLEABLE_34_INDEX_16 = 16;
	public static int STYLEABLE_34_INDEX_17 = 17;
	public static int STYLEABLE_34_INDEX_18 = 18;
	public static int STYLEABLE_34_INDEX_19 = 19;
	public static int STYLEABLE_34_INDEX_20 = 20;
	public static int STYLEABLE_34_INDEX_21 = 21;
	public static int STYLEABLE_34_INDEX_22 = 22;
	public static int STYLEABLE_34_INDEX_23 = 23;
	public static int STYLEABLE_34_INDEX_24 = 24;
	public static int STYLEABLE_34_INDEX_25 = 25;
	public static int STYLEABLE_34_INDEX_26 = 26;
	public static int STYLEABLE_34_INDEX_27 = 27;
	public static int STYLEABLE_34_INDEX_28 = 28;
	public static int STYLEABLE_34_INDEX_29 = 29;
	/**
	 * Positions 30 to 32 are skipped. Index 33 holds 2130969127, and the run to 50 ends at
	 * 2130969145.
	 */
	public static int STYLEABLE_34_INDEX_33 = 33;
	public static int STYLEABLE_34_INDEX_34 = 34;
	public static int STYLEABLE_34_INDEX_35 = 35;
	public static int STYLEABLE_34_INDEX_36 = 36;
	public static int STYLEABLE_34_INDEX_37 = 37;
	public static int STYLEABLE_34_INDEX_38 = 38;
	public static int STYLEABLE_34_INDEX_39 = 39;
	public static int STYLEABLE_34_INDEX_40 = 40;
	public static int STYLEABLE_34_INDEX_41 = 41;
	public static int STYLEABLE_34_INDEX_42 = 42;
	public static int STYLEABLE_34_INDEX_43 = 43;
	public static int STYLEABLE_34_INDEX_44 = 44;
	public static int STYLEABLE_34_INDEX_45 = 45;
	public static int STYLEABLE_34_INDEX_46 = 46;
	public static int STYLEABLE_34_INDEX_47 = 47;
	public static int STYLEABLE_34_INDEX_48 = 48;
	public static int STYLEABLE_34_INDEX_49 = 49;
	public static int STYLEABLE_34_INDEX_50 = 50;
	/**
	 * Positions 51 to 53 are skipped. Index 54 holds 2130969149, and 55 to 62 cover 2130969151 to
	 * 2130969158; indices 63 to 66 have no field.
	 */
	public static int STYLEABLE_34_INDEX_54 = 54;
	public static int STYLEABLE_34_INDEX_55 = 55;
	public static int STYLEABLE_34_INDEX_56 = 56;
	public static int STYLEABLE_34_INDEX_57 = 57;
	public static int STYLEABLE_34_INDEX_58 = 58;
	public static int STYLEABLE_34_INDEX_59 = 59;
	public static int STYLEABLE_34_INDEX_60 = 60;
	public static int STYLEABLE_34_INDEX_61 = 61;
	public static int STYLEABLE_34_INDEX_62 = 62;
	/** STYLEABLE_42 内の属性の位置 */
	public static int STYLEABLE_42_INDEX_0 = 0;
	/**
	 * All six positions of STYLEABLE_42 are named, and 5 is its last valid index, holding
	 * 2130969593.
	 */
	public static int STYLEABLE_42_INDEX_1 = 1;
	public static int STYLEABLE_42_INDEX_2 = 2;
	public static int STYLEABLE_42_INDEX_3 = 3;
	public static int STYLEABLE_42_INDEX_4 = 4;
	public static int STYLEABLE_42_INDEX_5 = 5;
	/** STYLEABLE_51 内の属性の位置 */
	public static int STYLEABLE_51_INDEX_0 = 0;
	public static int STYLEABLE_51_INDEX_1 = 1;
	/**
	 * Index 2 of STYLEABLE_51, which holds 2130969139, has no field. Indices 3 and 4 give
	 * 2130969265 and 2130969618.
	 */
	public static int STYLEABLE_51_INDEX_3 = 3;
	public static int STYLEABLE_51_INDEX_4 = 4;
	/** STYLEABLE_55 内の属性の位置 */
	public static int STYLEABLE_55_INDEX_0 = 0;
	/**
	 * Index 1 of STYLEABLE_55 holds 2130968815, and index 0 holds 16842960.
	 */
	public static int STYLEABLE_55_INDEX_1 = 1;
	/** STYLEABLE_62 内の属性の位置 */
	public static int STYLEABLE_62_INDEX_0 = 0;
	/**
	 * These cover all eleven entries of STYLEABLE_62, indices 0 through 10.
	 */
	public static int STYLEABLE_62_INDEX_1 = 1;
	public static int STYLEABLE_62_INDEX_2 = 2;
	public static int STYLEABLE_62_INDEX_3 = 3;
	public static int STYLEABLE_62_INDEX_4 = 4;
	public static int STYLEABLE_62_INDEX_5 = 5;
	public static int STYLEABLE_62_INDEX_6 = 6;
	public static int STYLEABLE_62_INDEX_7 = 7;
	public static int STYLEABLE_62_INDEX_8 = 8;
	public static int STYLEABLE_62_INDEX_9 = 9;
	public static int STYLEABLE_62_INDEX_10 = 10;
	/** STYLEABLE_64 内の属性の位置 */
	public static int STYLEABLE_64_INDEX_0 = 0;
	/**
	 * Every position of the five-entry STYLEABLE_64 is named, and 4 is its last valid index,
	 * holding 2130969370.
	 */
	public static int STYLEABLE_64_INDEX_1 = 1;
	public static int STYLEABLE_64_INDEX_2 = 2;
	public static int STYLEABLE_64_INDEX_3 = 3;
	public static int STYLEABLE_64_INDEX_4 = 4;

}
