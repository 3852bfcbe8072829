/*
 * Holds the SDK tool version string as one public constant.
 */
package com.cylalix.tymposapi;

public class ToolVersion {
	public static final String TOOL_VERSION = "V1.00.00.R6820"; // 版本号
}
