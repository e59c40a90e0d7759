/*
 * Subclass of the platform Application that adds no behaviour of its own.
 */
package com.melnorex.anarquia.bean;

public class Application extends android.app.Application {

}
