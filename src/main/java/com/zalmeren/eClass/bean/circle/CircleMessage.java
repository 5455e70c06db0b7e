package com.zalmeren.eClass.bean.circle;

public class CircleMessage {
}
