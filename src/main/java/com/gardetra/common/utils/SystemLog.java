/*
 * Prints "type::res" to standard output only while systemFlag is false, so with the default true
 * nothing is printed.
 */
package com.gardetra.common.utils;

/**
 * 输出日志
 *
 */
public class SystemLog
{
	public static boolean systemFlag = true;

	public static void printSystemLog(String type, String res)
	{
		if (!systemFlag)
		{

			System.out.println(type+"::"+res);
		}
	}
}
