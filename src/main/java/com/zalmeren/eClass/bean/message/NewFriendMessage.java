package com.zalmeren.eClass.bean.message;

public class NewFriendMessage {
}
