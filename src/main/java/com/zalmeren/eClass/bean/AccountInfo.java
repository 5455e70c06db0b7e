package com.zalmeren.eClass.bean;

public class AccountInfo {
}
