package com.zallalio.servicejdc.app.info.common;

/**
 * Only the constant names are defined here; what each trigger means is set by the trailing notes.
 */
public enum DownFileTrigerType {
    Other,  //其它,不用关注
    ByPreFill, //由预览行为触发
    ByButton, //由按钮触发
}
