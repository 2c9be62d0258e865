package com.bravano.vvportal.pay;

/**
 * EventBus 事件：隐藏进度对话框
 */
public class HideProgressEvent {}
