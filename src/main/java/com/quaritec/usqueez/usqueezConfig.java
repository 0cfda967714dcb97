/*
 * Holds the app's shared state and fixed content in static members. These include flags and timer
 * values that screens share, a one-second countdown whose remaining time is copied into a public
 * field, and the menu, health-tip, extra-info and product texts with their drawable resource ids.
 * Position-based getters pick one detail array through a switch and fall back to an early entry
 * for positions outside their cases. getHtml wraps a body string in a fixed head that sets fonts
 * and colours, and readBitMap decodes a drawable resource at two bytes per pixel. Static arrays
 * that read other arrays while the class initialises depend on declaration order.
 */
package com.quaritec.usqueez;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Every member is static, so all callers read and write one shared copy of each value for the life
 * of the process.
 */
public class usqueezConfig {

	private static final String TAG = "uSqueezApp";
	private static final boolean D = true;

	/**
	 * QuitApp, runningAutoMessage, millisUntilFinished, myCountDownTimer and ManualProgramStarted
	 * are public mutable statics that nothing in this class reads or writes. Each keeps its last
	 * assigned value, or the Java default until one is assigned.
	 */
	public static boolean QuitApp = false;
	/**
	 * When true, resetToMain never leaves the current screen, whatever the connection value is.
	 */
	public static boolean DEBUG = false;

	public static boolean runningAutoMessage = false;

	public static long millisUntilFinished = 0;
	/**
	 * Global countdown Timer value
	 */
	public static long GolbalmillisUntilFinished = 0;
	/**
	 * True : Massage program status in RUNNING<br>
	 * False : Massage program status in STOP
	 */
	public static boolean massageprogramme_status = false;
	/**
	 * Global countdown Timer object
	 */
	private static CountDownTimer GolbalTimer;
	public static CountDownTimer myCountDownTimer;
	public static boolean ManualProgramStarted = false;
	
	/**
	 * These view and metrics references live in static fields, so they outlive any single screen.
	 * Each holds whatever was last assigned, or null until then.
	 */
	public static DisplayMetrics displaymetrics=null;
	public static ImageView backbutton = null;
	public static ImageView stopbutton = null;
	public static TextView statusText;
	public static RelativeLayout statusBar;
	public static boolean statusBarStatus=false;
	public static String statusMessage;
	// Message types
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * The codes run from 1 to 4 and are all distinct. A new message type needs a value not already
	 * used.
	 */
	public static final int MESSAGE_DEVICE_NAME = 2;
	public static final int MESSAGE_TOAST = 3;
	public static final int MESSAGE_STATUS = 4;
	// Message data key names
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	public static final String STATUS = "status";
	/**
	 * Cancels the held timer if one was ever created. The reference is kept, and onFinish does not
	 * run on cancel, so GolbalmillisUntilFinished keeps its last ticked value rather than dropping
	 * to 0.
	 */
	public static void stopGolbalTimer() {
		if (usqueezConfig.GolbalTimer != null)
			usqueezConfig.GolbalTimer.cancel();
	}

	/**
	 * The timer held before is cancelled first, so stopGolbalTimer() reaches the only one running.
	 */
	public static void startGolbalTimer(long timer) {
		stopGolbalTimer();
		// Ticks every 1000 ms and copies the remaining time into GolbalmillisUntilFinished. For
		// example, timer = 900000 reports about 900000, then 899000, and so on, and onFinish sets
		// the field to 0 once the time runs out.
		usqueezConfig.GolbalTimer = new CountDownTimer(timer,
				1000L) {

			public void onTick(long ms) {
				usqueezConfig.GolbalmillisUntilFinished = ms;

			}

			public void onFinish() {
				usqueezConfig.GolbalmillisUntilFinished = 0;
			}
		};
		// Counting begins only here. Constructing the timer alone schedules no ticks.
		usqueezConfig.GolbalTimer.start();

	}

	/**
	 * Any exception thrown by the connection check or the redirect is caught and printed, so
	 * callers never see this method fail.
	 */
	public static void resetToMain(){
		try{			
			// 3 = connected state
			if (uSqueezAPI.Connection != 3 && !DEBUG) {
				uSqueezAPI.BackToParingScreen();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * getMainMenu returns this array itself, not a copy. Index i lines up with mainMenuPic[i],
	 * mainMenuDetail_Pic[i] and getDetailMainMenu(i) for i from 0 to 2.
	 */
	private static String[] mainMenuList = { "Soothe", "Pulse", "Energize" };
	private static String[] autoMessage_StatusMessage = {
		"Sooth emassage programme in progress.",
		"Pulse emassage programme in progress.",
		"Energize emassage programme in progress.",
		};
	private static int[] mainMenuPic = { R.drawable.auto_massage_1,
			R.drawable.auto_massage_2, R.drawable.auto_massage_3 };
	/**
	 * Calls getMainMenu() while the class initialises. This works only because mainMenuList is
	 * declared above. If these arrays were moved before it, getMainMenu() would return null and
	 * class loading would fail with a NullPointerException. Element 0 is the title and element 1
	 * is the description.
	 */
	private static String[] mainMenuDetail_0 = {
			usqueezConfig.getMainMenu()[0],
			"Continuous massaging action soothes and softens tense muscles" };
	private static String[] mainMenuDetail_1 = {
			usqueezConfig.getMainMenu()[1],
			"Continuous massaging action soothes and softens tense muscles" };
	private static String[] mainMenuDetail_2 = {
			usqueezConfig.getMainMenu()[2],
			"Continuous massaging action soothes and softens tense muscles" };
	public static int[] mainMenuDetail_Pic = { R.drawable.auto_massage_big_1,
			R.drawable.auto_massage_big_2, R.drawable.auto_massage_big_3 };

	/**
	 * Tip titles, indexed in step with HealthTipsPic. Entries 1 and 2 are also copied as titles
	 * into the detail arrays further down.
	 */
	private static String[] HealthTipsList = { "Triple effectiveness",
			"Benefits of leg massage", "Did you know?", };
	private static int[] HealthTipsPic = { R.drawable.health_tips_1,
			R.drawable.health_tips_2, R.drawable.health_tips_3 };

	/**
	 * Each triple-effectiveness array holds a number label, a title and body text that may contain
	 * <br> markup. get_detail_triple_effectivess picks one, and get_detail_triple_effectivess_pic
	 * at the same index is its picture.
	 */
	private static String[] detail_triple_effectivess_1 = {
			"1",
			"Wrap-around power squyeeze massage",
			"Relieve leg sores and strains with the comfortably intense squeeze-and-knead massaging action."
					+ "<br>The wrap-around power squeeze massage cleverly hugs the varied feet sizes of different users to thoroughly loosen tight muscles." };
	private static String[] detail_triple_effectivess_2 = {
			"2",
			"Roller reflexology massage",
			"Activating the vital reflex points on soles of your feet. It is programmed to complement the squeeze massage for an indulgent and health-yielding reflexology massage."
					+ "<br>The wrap-around power squeeze massage cleverly hugs the varied feet sizes of different users to thoroughly loosen tight muscles." };
	private static String[] detail_triple_effectivess_3 = {
			"3",
			"Vibration massage",
			"Stimulates blood circulation to encourage higher efficiency of the body's natural detoxification process. Refresh, recharge and feel energized, especially after a long day. health-yielding reflexology massage.The wrap-around power squeeze massage cleverly hugs the varied feet sizes of different users to thoroughly loosen tight muscles." };
	public static int[] get_detail_triple_effectivess_pic = {
			R.drawable.triple_effectiveness_1, R.drawable.triple_effectiveness_2,
			R.drawable.triple_effectiveness_3 };
	/**
	 * Reads HealthTipsList through the class name, which the compiler accepts even for a field
	 * declared later. This array must therefore stay below HealthTipsList, or the lookup hits null
	 * at class load. The third element is an HTML list meant for getHtml.
	 */
	public static String[] detail_legmassagebenefits = {
			usqueezConfig.HealthTipsList[1],
			"Benefits of regular leg massage",
			"<ul><li>Stimulates key meridian points on legs to promote better health and well-being</li>"
					+ "<li>Soothes, relieves and energises sore and tired legs</li>"
					+ "<li>Relaxes and rejuvenates calves, ankles and feet</li>"
					+ "<li>Improves blood circulation and muscle flexibility<br>• Tones and shapes legs</li>"
					+ "<li>Promotes muscle recovery from aches and strain after exercise</li>"
					+ "<li>Soothes the nervous system to relieve and reduce stress</li>" + "</ul>" };
	/**
	 * Same layout as the array above: tip title, headline, then HTML paragraphs. The title comes
	 * from entry 2 of HealthTipsList.
	 */
	public static String[] detail_didyouknow = {
			usqueezConfig.HealthTipsList[2],
			"Experience greater vitality; take greater care of your feet.",
			"<p>Where each foot represents a vertical half of the human body, major organs correspond to specific reflex points located in the soles. </p>"
					+ "<p> Although the legs and feet are subjected to the pressures of standing and walking at work and play everyday, they are commonly overlooked in our health regime. Overtime, unresolved tensions and aches in the legs and feet disrupt the positive energy flow and indirectly affects your health. Frequent feet massages can help to improve your physical health and general well-being.</p>" };
	private static String[] MoreList = { "uSqueez App", "Hot products", "About" };
	/**
	 * The detail arrays below copy these titles by simple name. They must stay after this array,
	 * because a simple-name forward reference would not compile.
	 */
	public static String[] MoreuSqueezApp = { "Adjustable angle for personalise massage comfort","Removable and washable cover for easy maintenance","Specifications"};
	private static String[] detail_more_0 ={MoreuSqueezApp[0],"Helps to balance the uSqueez App while you adapt a more oomfortable and relaxing massage angle."};
	private static String[] detail_more_1 ={MoreuSqueezApp[1],"The pair of fabric covers on uSqueez App leg massager is detachable. Simple unzip them from the uSqueez App leg massager for washing when needed"};
	/**
	 * Lays out the specification text with <br> tags and tab characters, so it expects an HTML
	 * view.
	 */
	private static String[] detail_more_2 ={MoreuSqueezApp[2],"Model:\tOSIM uSqueez App<br>Model <br>number:\tOS-318<br>Power<br>consumption:\t220-240V<br>50-60Hz (60W)<br>110V-60Hz (60W)<br>220V-50Hz (60W)<br>Auto Timer:\t15mintues<br>Dimension:\tL X B X H<br>Height: \t42cm" };
	/**
	 * Holds two pictures for three entries. get_detail_more_pic decides what index 2 receives.
	 */
	private static int[] detail_more_pic = {R.drawable.usqueezapp_1,R.drawable.usqueezapp_2};
	/**
	 * The four product names. Index i matches MoreHotProductsPic[i], the picture set from
	 * getMoreHotProductsPic(i) and the detail from getMoreHotProductsDetail(i).
	 */
	private static String[] MoreHotProductsList = { "uDivine App", "uAstro 2","uCrown 2","uVision Pro" };
	private static int[] MoreHotProductsPic = { R.drawable.hot_product_1, R.drawable.hot_product_2,
		R.drawable.hot_product_3,R.drawable.hot_product_4};
	/**
	 * Each product detail holds the name, a description that may contain <br> markup, and a link
	 * string as element 2.
	 */
	private static String[] MoreHotProductsDetail_0 = {MoreHotProductsList[0],"Combining luxurious design, state-of-the-art technology and its suite of 11 professionally crafted massage programmes by Japanese Master, Mori Kenji, the uDivine redefines performance and quality in full-body massage.","http://hk.yahoo.com"};
	private static String[] MoreHotProductsDetail_1 = {MoreHotProductsList[1],"uAstro™ doesn't just massage you. It takes you places away from work, from stress, from worry. It brings you to places where everything feels good all the time. And when you return, you feel better all over. All day long. The uAstro Massage Chair is now available--only at Brookstone.<br>Experience zero-gravity massage.Press a button on the remote and uAstro pivots, reclines and elevates your legs to a \"zero-gravity\" position that helps relieve pressure from head to toe. When your body is in this relaxed, balanced state, you'll find that it is more receptive to the soothing effects of each massage program. uAstro also has a gentle body-stretching massage program designed to help decompress your joints and muscles after a long day on your feet or sitting at a desk. You may also adjust the power-recline angle of your legs and back separately.<br>The massage chair that knows how you like it.Do you like a firm kneading massage here? A light vibration there? Gentle rolling all over? uAstro lets you choose from five levels of intensity for its massage programs. Adjust the intensity to match how you're feeling--or where you need the most relief. At the beginning of each massage, optical scanners inside the uAstro chair measure the width of your body and scale the massage areas to match your exact size and shape. The result? You feel great everywhere.<br>The uAstro Massage Chair--the most complete full-body massager ever.Let's just put it this way. You won't ever be bored. uAstro's numerous massage techniques include kneading, rolling, percussion and vibration. What's more, uAstro airbag massage literally surrounds your arms, seat, waist, hips, legs and feet to squeeze away tightness and tension. uAstro even massages the palms of your hands.<br>Eight featured automatic massage programs For whatever part of you is tired and sore, for whatever mood you're in, uAstro has an eight automatic massage programs designed to bring you back to life quickly.<br>• Automated programs include: Full Body, Full Air, Relax, Energize, Senior, Junior, Stretch and Quick. <br>• You can also choose from four targeted massage programs for your: Neck & Shoulders (air); Back & Lumbar (kneading); Arms, Seat & Lumbar (air); and Foot & Calf (air). <br>• uAstro also includes heated lumbar massage.<br>• The uAstro remote control lets you easily select and customize all massage programs and power-recline positions.","http://hk.yahoo.com"};
	private static String[] MoreHotProductsDetail_2 = {MoreHotProductsList[2],"Finally, a great scalp and head massager designed for home use. The OSIM® uCrown is inspired by traditional head and scalp massage--and enhanced with a combination of patented air pressure technology, vibration massage, magnetic therapy, gentle heat and soothing music. A choice of programs target key acupressure points for the desired effect. Ergonomic design is close and comfortable for any size head. Adjustable fit. Includes auto-timer that lets you set your massage session at 5, 10 or 15 minutes. Portable and cordless. Uses 4 AA batteries (not included).<br>A comprehensive massage experience.Patented air pressure technology, vibration massage, magnetic therapy, gentle heat and soothing music combine to deliver a tension-relieving, circulation-boosting treat to your head and scalp. The unique \"human touch\" acupressure massage is designed to simulate the hands of a professional massage therapist.<br>Add a soothing soundtrack.To further support relaxation and an overall \"feel-good\" experience, add a soothing soundtrack with music from three categories: Wellbeing, Ambiance and Nature. Includes built-in speakers, earphones and remote control.","http://hk.yahoo.com"};
	private static String[] MoreHotProductsDetail_3 = {MoreHotProductsList[3],"Soothe away eye strain with nine massage options at the touch of a button. The uVision™ Pro places gently vibrating airbags at key acupressure points around eyes and temples--relaxing tense muscles and helping to improve circulation for relief of puffiness and dark circles. Settings include an automatic massage program, four vibration choices and four air massage selections. Plus a soothing heat option.<br>Take it easy with relaxing music and ergonomic design.The uVision Pro even plays your choice of Well-Being, Ambience or Nature musical programs. It's easy. Put on the adjustable eye frame and earphones, click the simple remote for massage and music selections, and set the timer for five to 15 minutes of blissful relief. <br>Massage away eye strain--order the uVision Pro from Brookstone today. You won't believe your eyes!","http://hk.yahoo.com"};

	/**
	 * The per-product picture sets have lengths 2, 2, 1 and 1, so callers must loop by length
	 * rather than assume two pictures.
	 */
	private static int[] moreHotProductsDetails_0 = {R.drawable.hotproducts_udivine_1,R.drawable.hotproducts_udivine_2};
	private static int[] moreHotProductsDetails_1 = {R.drawable.hot_products_uastro2_1,R.drawable.hot_products_uastro2_2};
	private static int[] moreHotProductsDetails_2 = {R.drawable.hot_products_ucrown2_1};
	private static int[] moreHotProductsDetails_3 = {R.drawable.hotproduct_uvisionpro_1};

	/**
	 * The manual-mode title, text and picture. The picture reuses the first large
	 * automatic-program drawable.
	 */
	private static String manualHeadword = "Manual";
	private static String manualDescription = "Knead and hold massaging actions tenderize and soothe aches.";
	private static int manual_pic = R.drawable.auto_massage_big_1;
	/**
	 * @return Main Menu string array, used as the automatic message list
	 */
	public static String[] getAutoMessage_StatusMessage() {

		return (String[]) getMainMenu();
	}
	/**
	 * @return Main Menu string array
	 */
	public static String[] getMainMenu() {

		return mainMenuList;
	}
	/**
	 * @return Main Menu pic resources integer
	 */
	public static int[] getMainMenuPic() {

		return mainMenuPic;
	}
	/**
	 * @return Main Menu object detail
	 */
	public static String[] getDetailMainMenu(int position) {

		// Any position other than 1 or 2, including negative ones, gives the first entry. For
		// example, position 7 returns the first menu title with its description.
		String[] detail = mainMenuDetail_0;
		switch (position) {
		case 0:
			detail = usqueezConfig.mainMenuDetail_0;
			break;
		case 1:
			detail = mainMenuDetail_1;
			break;
		case 2:
			detail = mainMenuDetail_2;
			break;
		default:
			detail = usqueezConfig.mainMenuDetail_0;
			break;
		}
		return detail;
	}
	/**
	 * @return Health Tips string array
	 */
	public static String[] getHealthTips() {

		return HealthTipsList;
	}
	/**
	 * @return Health Tips pic resources integer
	 */
	public static int[] getHealthTipsPic() {

		return HealthTipsPic;
	}
	/**
	 * @param "position" - Health Tips selected
	 * @return Health Tips detail
	 */
	public static String[] get_detail_triple_effectivess(int position) {

		// Positions outside 0 to 2 fall back to the entry labelled "1".
		String[] detail = detail_triple_effectivess_1;
		switch (position) {
		case 0:
			detail = detail_triple_effectivess_1;
			break;
		case 1:
			detail = detail_triple_effectivess_2;
			break;
		case 2:
			detail = detail_triple_effectivess_3;
			break;
		default:
			detail = detail_triple_effectivess_1;
			break;
		}
		return detail;
	}
	/**
	 * @return More string array
	 */
	public static String[] getMoreList() {
		return MoreList;
	}
	/**
	 * @return More uSqueez App array
	 */
	public static String[] getMoreuSqueezApp() {
		return MoreuSqueezApp;
	}
	/**
	 * @param "position" - More uSqueez App selected
	 * @return More uSqueez App detail
	 */
	public static String[] get_detail(int position) {

		// Position 3 returns the same specifications entry as position 2. Any position outside 0
		// to 3 returns entry 0.
		String[] detail = detail_more_0;
		switch (position) {
		case 0:
			detail = usqueezConfig.detail_more_0;
			break;
		case 1:
			detail = detail_more_1;
			break;
		case 2:
			detail = detail_more_2;
			break;
		case 3:
			detail = detail_more_2;
			break;
		default:
			detail = usqueezConfig.detail_more_0;
			break;
		}
		return detail;
	}
	/**
	 * @param "position" - More uSqueez App selected
	 * @return More uSqueez App picture resource
	 */
	public static int get_detail_more_pic(int position) {

		// Only positions 0 and 1 have a picture, although MoreuSqueezApp has three entries. Any
		// other position falls back to picture 0.
		int detail = detail_more_pic[0];
		switch (position) {
		case 0:
			detail = detail_more_pic[position];
			break;
		case 1:
			detail = detail_more_pic[position];
			break;
		default:
			detail = detail_more_pic[0];
			break;
		}
		return detail;
	}
	/**
	 * @return More Hot Products List
	 */
	public static String[] getMoreHotProductsList() {

		return MoreHotProductsList;
	}
	/**
	 * @return More Hot Products picture array
	 */
	public static int[] getMoreHotProductsPic() {

		return MoreHotProductsPic;
	}
	/**
	 * @return More Hot Products picture
	 */
	public static int[] getMoreHotProductsPic(int position) {

		int[] detail = moreHotProductsDetails_0;
		switch (position) {
		case 0:
			detail = usqueezConfig.moreHotProductsDetails_0;
			break;
		case 1:
			detail = moreHotProductsDetails_1;
			break;
		case 2:
			detail = moreHotProductsDetails_2;
			break;
		case 3:
			detail = moreHotProductsDetails_3;
			break;
		default:
			detail = usqueezConfig.moreHotProductsDetails_0;
			break;
		}
		return detail;
	}
	/**
	 * @return More Hot Products detail
	 */
	public static String[] getMoreHotProductsDetail(int position) {

		// Positions outside 0 to 3 fall back to entry 0, so an out-of-range index still shows the
		// first product rather than throwing.
		String[] detail = MoreHotProductsDetail_0;
		switch (position) {
		case 0:
			detail = MoreHotProductsDetail_0;
			break;
		case 1:
			detail = MoreHotProductsDetail_1;
			break;
		case 2:
			detail = MoreHotProductsDetail_2;
			break;
		case 3:
			detail = MoreHotProductsDetail_3;
			break;
		default:
			detail = MoreHotProductsDetail_0;
			break;
		}
		return detail;
	}
	/**
	 * @return manual picture
	 */
	public static int getmanual_pic() {

		return manual_pic;
	}
	/**
	 * @return manual Head Word
	 */
	public static String getManualHeadword() {

		return manualHeadword;
	}
	/**
	 * @return manual Description 
	 */
	public static String getmanualDescription() {

		return manualDescription;
	}
	/**
	 * @param Body - HTML Body Content
	 * @return HTML Content
	 */
	public static String getHtml(String Body) {
		// Body is inserted without escaping, so it may carry markup. For example,
		// getHtml("<b>Hi</b>") gives "<html><head>…</head><body><b>Hi</b></body></html>". A null
		// Body becomes the text "null" through string concatenation.
		return "<html><head>" + getHtmlHead() + "</head><body>" + Body
				+ "</body></html>";
	}
	/**
	 * @return HTML Header (0 = English, 1 = Simplified Chinese, 2 = Traditional Chinese; English is always used)
	 */
	private static String getHtmlHead() {
		String head = null;
		// The switch is on a constant, so only case 0 ever runs. That case declares two @font-face
		// rules loaded from the app's asset folder, sets body colour and 16pt size, and gives bold
		// text the bold face.
		switch (0) {

		case 0:
			head = ""
					+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
					+ "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" />"
					+ "<style type=\"text/css\">@font-face { font-family: "
					+ "FSAlbert; src: url(\"file:///android_asset/FS Albert.otf\")} @font-face { font-family: FSAlbert-Bold; src: url(\"file:///android_asset/FS Albert-Bold.otf\")}  body{ font-family:\"FSAlbert\";color:#FFD696;  font-size:16pt;} b{font-family:\"FSAlbert-Bold\";}</style>";
			break;

		case 1:
			head = ""
					+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
					+ "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" />"
					+ "<style type=\"text/css\">"
					+ "@font-face { font-family: HeiSASC-Medium; src: url(\"file:///android_asset/HeiSASC-Medium.TTF\")} @font-face { font-family: HeiSASC-Bold; src: url(\"file:///android_asset/HeiS ASC Bold.TTF\")}  body{ font-family:\"HeiSASC-Medium\";color:#FFD696;  font-size:16pt;} b{font-family:\"HeiSASC-Bold\";}</style>";
			break;
		case 2:
			head = ""
					+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
					+ "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no\" />"
					+ "<style type=\"text/css\">"
					+ "@font-face { font-family: HeiTASC-Medium; src: url(\"file:///android_asset/HeiTASC-Medium.TTF\")} @font-face { font-family: HeiTASC-Bold; src: url(\"file:///android_asset/HeiTASC-Bold.TTF\")}  body{ font-family:\"HeiTASC-Medium\";color:#FFD696;  font-size:16pt;} b{font-family:\"HeiTASC-Bold\";}</style>";
			break;
		}
		return head;
	}
	/**
	 * @return uSqueez App description
	 */
	public static String getosimDescription() {

		return osimDescription;
	}
	/**
	 * These alternative-language descriptions are never read in this class. The getter above
	 * returns only the English text.
	 */
	private static final String osimDescriptionCHS = "由傲胜国际有限公司独家研发与设计 <br>© 2012 版权所有。";
	private static final String osimDescriptionCHT = "由傲勝國際有限公司獨家研發與設計 <br>© 2012 版權所有。";
	private static final String osimDescription = "Designed and Developed by OSIM International Ltd <br>© 2012 All rights reserved.";

	/**
	 * Returns the English version text, which contains <br> for HTML display.
	 */
	public static String getVersion() {

		return version;
	}
	
	private static final String version = "OSIM uSqueez App<br>Version 1.0 (1)";
	
	
	/**
	 * These alternative-language versions are unused here, like the description constants above.
	 */
	private static final String versionCHS = "OSIM uSqueez App<br>1.0版 (1)";

	private static final String versionCHT = "OSIM uSqueez App<br>1.0版 (1)";
	
	
	/**
	 * Decodes a drawable into a Bitmap using RGB_565, which takes two bytes per pixel with no
	 * alpha. That is half the memory of ARGB_8888: a 400x300 image takes 240,000 bytes instead of
	 * 480,000, but any transparency is lost.
	 */
	public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // These two flags let older platform versions reclaim the pixel memory and share the input
        // data. Newer versions ignore both.
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        // decodeStream returns null when the data cannot be decoded, and that null passes straight
        // back to the caller.
        Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
        // The stream is closed after decoding. An IOException from close is ignored, so the
        // decoded bitmap is still returned.
        try {
            is.close();
        } catch (IOException e) {
        }
        return bitmap;
   }
}
