// Stand-in for Google Play services' com.google.android.gms.common.api.Api (not served):
// the type of LocationServices.API handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
