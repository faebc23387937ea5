// Stand-in for the device's Play services class that ProviderInstaller loads: the platform's security provider stays.
package com.google.android.gms.common.security;

import android.content.Context;

public class ProviderInstallerImpl {
  public static void insertProvider(Context context) {}
}
