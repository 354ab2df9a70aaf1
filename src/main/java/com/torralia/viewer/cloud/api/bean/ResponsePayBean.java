/*
 * Empty class with no fields or methods, so any instance carries no data.
 */
package com.torralia.viewer.cloud.api.bean;

public class ResponsePayBean {
}
