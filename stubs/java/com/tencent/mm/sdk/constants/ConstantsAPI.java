/*
 * Stand-in for the WeChat pay SDK: the command type of a pay request and of its answer.
 */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
	int COMMAND_PAY_BY_WX = 5;
}
