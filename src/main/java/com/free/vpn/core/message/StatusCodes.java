/*
 * Holds status codes as public static int fields, plus four instance fields forming a status
 * record. Every field named code followed by digits holds the number in its name, and the named
 * event fields use numbers that none of the others take, so every value is distinct. The fields
 * are not final, so any code can reassign them, and a comparison reads the value current at that
 * moment.
 */
package com.free.vpn.core.message;

/**
 * Numeric status codes, plus a status record made of type, action, message and time.
 */
public final class StatusCodes {
	/**
	 * Not compile-time constants because they are not final, so these fields cannot be used as
	 * switch case labels.
	 */
	public static int code101 = 101;
	public static  int code103 = 103;
	public static int code200 = 200;
	public static int code301 = 301;
	public static int code302 = 302;
	public static int code501 = 501;
	public static int code601 = 601;
	
	public static int code701 = 701;
	public static int code702 = 702;
	public static int code703 = 703;
	public static int code704 = 704;
	public static int code705 = 705;
	public static int code706 = 706;
	
	public static int code801 = 801;
	public static int code901 = 901;
	public static int code902 = 902;
	
	public static int code401 = 401;
	public static int code402 = 402;
	public static int code406 = 406;
	public static int code408 = 408;
	public static int code409 = 409;
	public static int code407 = 407;
	public static int code411 = 411;
	public static int code412 = 412;
	public static int code415 = 415;
	public static int code416 = 416;
	public static int code666 = 666;
	public static int code555 = 555;
	
	 /**
	  * Zero and minus one lie outside the 90–923 range of the other codes; a new instance's action
	  * starts at 0, equal to codeDefault.
	  */
	 public static int codeDefault = 0;
	 public static int codeInvalid = -1;
	 public static int code90 = 90;
	 public static int code100 = 100;
	 
	public static int code611 = 611;
	public static int code612 = 612;
	public static int code613 = 613;
	public static int code614 = 614;
	public static int code619 = 619;

	public static int code617 = 617;
	public static int code615 = 615;
	public static int code616 = 616;
	public static int code618 = 618;
	
	public static  int code710 = 710;
	public static  int code711 = 711;
	public static  int code712 = 712;
	public static  int code713 = 713;
	public static int code714 = 714;
	public static int code844 = 844;
	public static int code888 = 888;
	public static int code889 = 889;
	public static int code887 = 887;
	public static  int code910 = 910;
	public static  int code911 = 911;
	
	public static int code921 = 921;
	public static int code922 = 922;
	public static int code923 = 923;
	
	public static int code417= 417;
	public static int code418= 418;
	public static int code423= 423;
	public static int code422= 422;
	public static int code419= 419;
	public static int code420= 420;
	public static int code421= 421;
	public static int code430= 430;
	public static int code431= 431;
	public static int code432= 432;
	public static int code435= 435;
	public static int code436= 436;
	public static int code437= 437;
	public static int code438= 438;
	public static int code439= 439;
	public static int code440= 440;
	public static int code441= 441;
	public static int code442= 442;
	public static int code443= 443;
	public static int code444= 444;
	public static int code445= 445;
	public static int code446= 446;
	public static int code447= 447;
	public static int code448= 448;
	public static int code449= 449;
	public static int code450= 450;

	/**
	 * Events that no numbered code above stands for: network kind changes, settings and account
	 * screens.
	 */
	public static int ACTION_CONNECT_TYPE_CHANGED = 403;
	/**
	 * Like 403 above, these take numbers the numbered codes skip: 424–426 fall between 423 and
	 * 430.
	 */
	public static int codeUnsecureWifi = 424;
	public static int codeSecureWifi = 425;
	public static int codeMobileNetwork = 426;
	public static int codeNotificationChanged = 602;
	/**
	 * 707–709 fill the gap between 706 and 710, and 715–716 follow 714.
	 */
	public static int codeLogout = 707;
	public static int codeLogoutExpired = 708;
	public static int ACTION_ACCOUNT_REFRESH = 709;
	public static int ACTION_DEVICE_ADDED = 715;
	public static int ACTION_DEVICE_REMOVED = 716;
	
	/**
	 * Nothing here sets these fields, so a new instance has type and message null and action and
	 * time 0.
	 */
	public String type;	
	public int action;
	public String message;
	public long time;
}
