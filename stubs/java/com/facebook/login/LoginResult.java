// Stand-in for the Facebook SDK's com.facebook.login.LoginResult (the SDK is not available in this build).
// This is a stand-in, not the SDK: the app only stores one, so it has no members.
package com.facebook.login;

public class LoginResult {
}
