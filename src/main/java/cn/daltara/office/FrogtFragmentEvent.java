/*
 * Declares an empty class with no fields or methods of its own.
 */
package cn.daltara.office;

public class FrogtFragmentEvent {
}
