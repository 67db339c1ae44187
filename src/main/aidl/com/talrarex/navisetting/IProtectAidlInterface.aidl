package com.talrarex.navisetting;

interface IProtectAidlInterface {
    String getServiceName();
}
