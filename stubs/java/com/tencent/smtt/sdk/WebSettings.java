package com.tencent.smtt.sdk;

/**
 * Stand-in for the Tencent X5 (TBS) web settings: the settings of the android.webkit.WebView
 * underneath, so LayoutAlgorithm, LOAD_NO_CACHE and every setter are the system ones.
 */
public abstract class WebSettings extends android.webkit.WebSettings {

    /** Hands every call on to the system WebView's settings. */
    static WebSettings wrap(final android.webkit.WebSettings d) {
        // No core is checked here. The X5 class routes each call to the X5 core's own settings
        // when that core is loaded, and to the system settings only when it is not.
        return new WebSettings() {
        @Override public void setNavDump(boolean a0) { d.setNavDump(a0); }
        @Override public boolean getNavDump() { return d.getNavDump(); }
        @Override public void setSupportZoom(boolean a0) { d.setSupportZoom(a0); }
        @Override public boolean supportZoom() { return d.supportZoom(); }
        @Override public void setMediaPlaybackRequiresUserGesture(boolean a0) { d.setMediaPlaybackRequiresUserGesture(a0); }
        @Override public boolean getMediaPlaybackRequiresUserGesture() { return d.getMediaPlaybackRequiresUserGesture(); }
        @Override public void setBuiltInZoomControls(boolean a0) { d.setBuiltInZoomControls(a0); }
        @Override public boolean getBuiltInZoomControls() { return d.getBuiltInZoomControls(); }
        @Override public void setDisplayZoomControls(boolean a0) { d.setDisplayZoomControls(a0); }
        @Override public boolean getDisplayZoomControls() { return d.getDisplayZoomControls(); }
        @Override public void setAllowFileAccess(boolean a0) { d.setAllowFileAccess(a0); }
        @Override public boolean getAllowFileAccess() { return d.getAllowFileAccess(); }
        @Override public void setAllowContentAccess(boolean a0) { d.setAllowContentAccess(a0); }
        @Override public boolean getAllowContentAccess() { return d.getAllowContentAccess(); }
        @Override public void setLoadWithOverviewMode(boolean a0) { d.setLoadWithOverviewMode(a0); }
        @Override public boolean getLoadWithOverviewMode() { return d.getLoadWithOverviewMode(); }
        @Override public void setEnableSmoothTransition(boolean a0) { d.setEnableSmoothTransition(a0); }
        @Override public boolean enableSmoothTransition() { return d.enableSmoothTransition(); }
        @Override public void setUseWebViewBackgroundForOverscrollBackground(boolean a0) { d.setUseWebViewBackgroundForOverscrollBackground(a0); }
        @Override public boolean getUseWebViewBackgroundForOverscrollBackground() { return d.getUseWebViewBackgroundForOverscrollBackground(); }
        @Override public void setSaveFormData(boolean a0) { d.setSaveFormData(a0); }
        @Override public boolean getSaveFormData() { return d.getSaveFormData(); }
        @Override public void setSavePassword(boolean a0) { d.setSavePassword(a0); }
        @Override public boolean getSavePassword() { return d.getSavePassword(); }
        @Override public void setTextZoom(int a0) { d.setTextZoom(a0); }
        @Override public int getTextZoom() { return d.getTextZoom(); }
        @Override public void setAcceptThirdPartyCookies(boolean a0) { d.setAcceptThirdPartyCookies(a0); }
        @Override public boolean getAcceptThirdPartyCookies() { return d.getAcceptThirdPartyCookies(); }
        @Override public void setDefaultZoom(android.webkit.WebSettings.ZoomDensity a0) { d.setDefaultZoom(a0); }
        @Override public android.webkit.WebSettings.ZoomDensity getDefaultZoom() { return d.getDefaultZoom(); }
        @Override public void setLightTouchEnabled(boolean a0) { d.setLightTouchEnabled(a0); }
        @Override public boolean getLightTouchEnabled() { return d.getLightTouchEnabled(); }
        @Override public void setUserAgent(int a0) { d.setUserAgent(a0); }
        @Override public int getUserAgent() { return d.getUserAgent(); }
        @Override public void setUseWideViewPort(boolean a0) { d.setUseWideViewPort(a0); }
        @Override public boolean getUseWideViewPort() { return d.getUseWideViewPort(); }
        @Override public void setSupportMultipleWindows(boolean a0) { d.setSupportMultipleWindows(a0); }
        @Override public boolean supportMultipleWindows() { return d.supportMultipleWindows(); }
        @Override public void setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm a0) { d.setLayoutAlgorithm(a0); }
        @Override public android.webkit.WebSettings.LayoutAlgorithm getLayoutAlgorithm() { return d.getLayoutAlgorithm(); }
        @Override public void setStandardFontFamily(java.lang.String a0) { d.setStandardFontFamily(a0); }
        @Override public java.lang.String getStandardFontFamily() { return d.getStandardFontFamily(); }
        @Override public void setFixedFontFamily(java.lang.String a0) { d.setFixedFontFamily(a0); }
        @Override public java.lang.String getFixedFontFamily() { return d.getFixedFontFamily(); }
        @Override public void setSansSerifFontFamily(java.lang.String a0) { d.setSansSerifFontFamily(a0); }
        @Override public java.lang.String getSansSerifFontFamily() { return d.getSansSerifFontFamily(); }
        @Override public void setSerifFontFamily(java.lang.String a0) { d.setSerifFontFamily(a0); }
        @Override public java.lang.String getSerifFontFamily() { return d.getSerifFontFamily(); }
        @Override public void setCursiveFontFamily(java.lang.String a0) { d.setCursiveFontFamily(a0); }
        @Override public java.lang.String getCursiveFontFamily() { return d.getCursiveFontFamily(); }
        @Override public void setFantasyFontFamily(java.lang.String a0) { d.setFantasyFontFamily(a0); }
        @Override public java.lang.String getFantasyFontFamily() { return d.getFantasyFontFamily(); }
        @Override public void setMinimumFontSize(int a0) { d.setMinimumFontSize(a0); }
        @Override public int getMinimumFontSize() { return d.getMinimumFontSize(); }
        @Override public void setMinimumLogicalFontSize(int a0) { d.setMinimumLogicalFontSize(a0); }
        @Override public int getMinimumLogicalFontSize() { return d.getMinimumLogicalFontSize(); }
        @Override public void setDefaultFontSize(int a0) { d.setDefaultFontSize(a0); }
        @Override public int getDefaultFontSize() { return d.getDefaultFontSize(); }
        @Override public void setDefaultFixedFontSize(int a0) { d.setDefaultFixedFontSize(a0); }
        @Override public int getDefaultFixedFontSize() { return d.getDefaultFixedFontSize(); }
        @Override public void setLoadsImagesAutomatically(boolean a0) { d.setLoadsImagesAutomatically(a0); }
        @Override public boolean getLoadsImagesAutomatically() { return d.getLoadsImagesAutomatically(); }
        @Override public void setBlockNetworkImage(boolean a0) { d.setBlockNetworkImage(a0); }
        @Override public boolean getBlockNetworkImage() { return d.getBlockNetworkImage(); }
        @Override public void setBlockNetworkLoads(boolean a0) { d.setBlockNetworkLoads(a0); }
        @Override public boolean getBlockNetworkLoads() { return d.getBlockNetworkLoads(); }
        @Override public void setJavaScriptEnabled(boolean a0) { d.setJavaScriptEnabled(a0); }
        @Override public void setAllowUniversalAccessFromFileURLs(boolean a0) { d.setAllowUniversalAccessFromFileURLs(a0); }
        @Override public void setAllowFileAccessFromFileURLs(boolean a0) { d.setAllowFileAccessFromFileURLs(a0); }
        @Override public void setPluginsEnabled(boolean a0) { d.setPluginsEnabled(a0); }
        @Override public void setPluginState(android.webkit.WebSettings.PluginState a0) { d.setPluginState(a0); }
        @Override public void setDatabasePath(java.lang.String a0) { d.setDatabasePath(a0); }
        @Override public void setGeolocationDatabasePath(java.lang.String a0) { d.setGeolocationDatabasePath(a0); }
        @Override public void setDatabaseEnabled(boolean a0) { d.setDatabaseEnabled(a0); }
        @Override public void setDomStorageEnabled(boolean a0) { d.setDomStorageEnabled(a0); }
        @Override public boolean getDomStorageEnabled() { return d.getDomStorageEnabled(); }
        @Override public java.lang.String getDatabasePath() { return d.getDatabasePath(); }
        @Override public boolean getDatabaseEnabled() { return d.getDatabaseEnabled(); }
        @Override public void setGeolocationEnabled(boolean a0) { d.setGeolocationEnabled(a0); }
        @Override public boolean getJavaScriptEnabled() { return d.getJavaScriptEnabled(); }
        @Override public boolean getAllowUniversalAccessFromFileURLs() { return d.getAllowUniversalAccessFromFileURLs(); }
        @Override public boolean getAllowFileAccessFromFileURLs() { return d.getAllowFileAccessFromFileURLs(); }
        @Override public boolean getPluginsEnabled() { return d.getPluginsEnabled(); }
        @Override public android.webkit.WebSettings.PluginState getPluginState() { return d.getPluginState(); }
        @Override public void setJavaScriptCanOpenWindowsAutomatically(boolean a0) { d.setJavaScriptCanOpenWindowsAutomatically(a0); }
        @Override public boolean getJavaScriptCanOpenWindowsAutomatically() { return d.getJavaScriptCanOpenWindowsAutomatically(); }
        @Override public void setDefaultTextEncodingName(java.lang.String a0) { d.setDefaultTextEncodingName(a0); }
        @Override public java.lang.String getDefaultTextEncodingName() { return d.getDefaultTextEncodingName(); }
        @Override public void setUserAgentString(java.lang.String a0) { d.setUserAgentString(a0); }
        @Override public java.lang.String getUserAgentString() { return d.getUserAgentString(); }
        @Override public void setNeedInitialFocus(boolean a0) { d.setNeedInitialFocus(a0); }
        @Override public void setRenderPriority(android.webkit.WebSettings.RenderPriority a0) { d.setRenderPriority(a0); }
        @Override public void setCacheMode(int a0) { d.setCacheMode(a0); }
        @Override public int getCacheMode() { return d.getCacheMode(); }
        @Override public void setMixedContentMode(int a0) { d.setMixedContentMode(a0); }
        @Override public int getMixedContentMode() { return d.getMixedContentMode(); }
        @Override public void setVideoOverlayForEmbeddedEncryptedVideoEnabled(boolean a0) { d.setVideoOverlayForEmbeddedEncryptedVideoEnabled(a0); }
        @Override public boolean getVideoOverlayForEmbeddedEncryptedVideoEnabled() { return d.getVideoOverlayForEmbeddedEncryptedVideoEnabled(); }
        @Override public void setOffscreenPreRaster(boolean a0) { d.setOffscreenPreRaster(a0); }
        @Override public boolean getOffscreenPreRaster() { return d.getOffscreenPreRaster(); }
        @Override public void setSafeBrowsingEnabled(boolean a0) { d.setSafeBrowsingEnabled(a0); }
        @Override public boolean getSafeBrowsingEnabled() { return d.getSafeBrowsingEnabled(); }
        @Override public void setDisabledActionModeMenuItems(int a0) { d.setDisabledActionModeMenuItems(a0); }
        @Override public int getDisabledActionModeMenuItems() { return d.getDisabledActionModeMenuItems(); }
        };
    }
}
