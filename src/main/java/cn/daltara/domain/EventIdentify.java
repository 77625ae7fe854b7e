/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package cn.daltara.domain;

public class EventIdentify {
}
