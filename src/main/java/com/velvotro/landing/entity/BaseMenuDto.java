/*
 * Declares an empty type with no fields or behavior of its own.
 */
package com.velvotro.landing.entity;

public class BaseMenuDto {
	
}
