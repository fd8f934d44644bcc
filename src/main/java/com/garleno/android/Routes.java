/*
 * Table of fully qualified activity class names, used as intent action strings when moving between
 * screens; PhotoSaveTask, for example, builds its Intent from pictureSaveActivityName. Because
 * each name is read from the class itself, the strings follow any rename or package move of those
 * classes.
 */
package com.garleno.android;

public class Routes {
	/**
	 * The package of SplashActivity, which is this package, com.garleno.android.
	 */
	public static final String packageName = SplashActivity.class.getPackage().getName();
	/**
	 * Each value is the class's getName(), here "com.garleno.android.SplashActivity".
	 */
	public static final String splashActivityName = SplashActivity.class.getName();
	public static final String loginActivityName = LoginActivity.class.getName();
	public static final String registrationActivityName = RegistrationActivity.class.getName();
	public static final String forgotPasswordActivityName = ForgotPasswordActivity.class.getName();
	public static final String passwordChangeActivityName = PasswordChangeActivity.class.getName();
	public static final String mainActivityName = MainActivity.class.getName();
	public static final String salesActivityName = SalesActivity.class.getName();
	public static final String reportsActivityName = ReportsActivity.class.getName();
	public static final String otherActivityName = OtherActivity.class.getName();
	public static final String dailySalesRecordInsertActivityName = DailySalesRecordInsertActivity.class.getName();
	public static final String dailySalesRecordEditActivityName = DailySalesRecordEditActivity.class.getName();
	public static final String dailySalesRecordViewActivityName = DailySalesRecordViewActivity.class.getName();
	public static final String searchDailySalesRecordsActivityName = SearchDailySalesRecordsActivity.class.getName();
	public static final String dailySalesRecordListActivityName = DailySalesRecordListActivity.class.getName();
	public static final String cameraActivityName = CameraActivity.class.getName();
	public static final String pictureSaveActivityName = PictureSaveActivity.class.getName();
	public static final String barChartActivityName = BarChartActivity.class.getName();
	public static final String feedbackActivityName = FeedbackActivity.class.getName();
	public static final String pictureGalleryActivityName = PictureGalleryActivity.class.getName();
	public static final String avalaraTaxRatesActivityName = AvalaraTaxRatesActivity.class.getName();
}
