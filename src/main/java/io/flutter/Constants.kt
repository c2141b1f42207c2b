/*
 * Defines string constants naming web view features and two method names.
 */
package io.flutter

const val WEB_VIEW = "recWebView"
const val WEB_VIEW_FLOAT = "showWebViewFloat"
const val METHOD_OPEN_URL = "openURL"
const val METHOD_AGREE_PRIVACY_POLICY = "agreePrivacyPolicy"
