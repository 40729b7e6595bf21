// Stand-in for the listener of ChinaUMS' unified pay plugin, which no registry here serves.
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String code, String msg);
}
