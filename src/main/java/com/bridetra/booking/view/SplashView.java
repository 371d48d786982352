/*
 * Splash screen steps: set-up, logo, game splash, and dismissal.
 */
package com.bridetra.booking.view;

public interface SplashView {
    void initSplashView();

    void showBaiduLogo();

    void showGameSplash();

    void disMissSplashView();

    void showLogoView();

    void showSplashView();
}
