package com.lenovo.leos.appstore.sdk.query;

public final class R {
}
