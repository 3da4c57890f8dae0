// Stand-in for the maker's SDK (sign-in, pay, anti-addiction): the callback it answers through.
package com.obvifen.commonsdk;

import android.os.Bundle;

public interface ICommonCallback {
    void commonCallFunc(int iRet, int iSignType, String szRet, Bundle bundle);
}
