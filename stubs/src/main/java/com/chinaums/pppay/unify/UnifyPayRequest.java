// Stand-in for the request of ChinaUMS' unified pay plugin, which no registry here serves.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
