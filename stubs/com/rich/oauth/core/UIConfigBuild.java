/*
 * Every Builder setter drops its arguments and returns the same builder, and build() returns an
 * empty UIConfigBuild, so none of these settings reach a login page; the SDK's own builder keeps
 * each setting for the page it draws.
 */
package com.rich.oauth.core;

/**
 * Stand-in for the one-tap login SDK's page settings (see RichAuth). The absent service shows no
 * page, so the settings are accepted and not kept.
 */
public class UIConfigBuild {

    public static class Builder {

        public Builder setAuthContentView(android.view.View a0) {
            return this;
        }

        public Builder setStatusBar(int a0, boolean a1) {
            return this;
        }

        public Builder setFitsSystemWindows(boolean a0) {
            return this;
        }

        public Builder setNumberColor(int a0) {
            return this;
        }

        public Builder setNumberSize(int a0, boolean a1) {
            return this;
        }

        public Builder setNumberOffsetX(int a0) {
            return this;
        }

        public Builder setNumFieldOffsetY(int a0) {
            return this;
        }

        public Builder setLoginBtnBg(int a0) {
            return this;
        }

        public Builder setLoginBtnText(String a0) {
            return this;
        }

        public Builder setLoginBtnTextSize(int a0) {
            return this;
        }

        public Builder setLoginBtnTextBold(boolean a0) {
            return this;
        }

        public Builder setLoginBtnWidth(int a0) {
            return this;
        }

        public Builder setLoginBtnHight(int a0) {
            return this;
        }

        public Builder setLoginBtnTextColor(int a0) {
            return this;
        }

        public Builder setLogBtnOffsetY(int a0) {
            return this;
        }

        public Builder setLogBtnMarginLeft(int a0) {
            return this;
        }

        public Builder setLogBtnMarginRight(int a0) {
            return this;
        }

        public Builder setProtocolSelected(boolean a0) {
            return this;
        }

        public Builder setCheckTipText(String a0) {
            return this;
        }

        public Builder setProtocol(String a0, String a1) {
            return this;
        }

        public Builder setSecondProtocol(String a0, String a1) {
            return this;
        }

        public Builder setPrivacyContentText(String a0) {
            return this;
        }

        public Builder setPrivacyBookSymbol(boolean a0) {
            return this;
        }

        public Builder setPrivacyAnimationBoolean(boolean a0) {
            return this;
        }

        public Builder setPrivacyColor(int a0, int a1) {
            return this;
        }

        public Builder setPrivacyOffsetY(int a0) {
            return this;
        }

        public Builder setPrivacyMarginLeft(int a0) {
            return this;
        }

        public Builder setPrivacyMarginRight(int a0) {
            return this;
        }

        public Builder setPrivacyTextSize(int a0) {
            return this;
        }

        public Builder setClauseBaseColor(int a0) {
            return this;
        }

        public Builder setClauseColor(int a0) {
            return this;
        }

        public Builder setIsGravityCenter(boolean a0) {
            return this;
        }

        public Builder setCheckBoxLocation(int a0) {
            return this;
        }

        public Builder setCheckBoxImageWidth(int a0) {
            return this;
        }

        public Builder setCheckBoxImageheight(int a0) {
            return this;
        }

        public Builder setPrivacyNavBgColor(int a0) {
            return this;
        }

        public Builder setPrivacyNavTextColor(int a0) {
            return this;
        }

        public Builder setPrivacyNavTextSize(int a0) {
            return this;
        }

        public Builder setPrivacyNavReturnBackClauseLayoutResID(int a0) {
            return this;
        }

        public Builder setAuthPageWindowMode(boolean a0) {
            return this;
        }

        public Builder setAuthPageWindowWith(int a0) {
            return this;
        }

        public Builder setAuthPageWindowHight(int a0) {
            return this;
        }

        public Builder setAuthPageWindowOffsetX(int a0) {
            return this;
        }

        public Builder setAuthPageWindowOffsetY(int a0) {
            return this;
        }

        public Builder setAuthPageWindowThemeId(int a0) {
            return this;
        }

        public Builder setAuthPageWindowBottom(int a0) {
            return this;
        }

        public Builder setBackButton(boolean a0) {
            return this;
        }

        public Builder setAuthPageActIn(String a0, String a1) {
            return this;
        }

        public Builder setAuthPageActOut(String a0, String a1) {
            return this;
        }

        public Builder setAutoClosAuthPage(boolean a0) {
            return this;
        }

        public Builder setAppLanguageType(int a0) {
            return this;
        }


        public UIConfigBuild build() {
            return new UIConfigBuild();
        }
    }
}
