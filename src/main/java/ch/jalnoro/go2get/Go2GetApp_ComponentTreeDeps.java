/*
 * Empty final class with no members, fields or methods.
 */
package ch.jalnoro.go2get;

public final class Go2GetApp_ComponentTreeDeps {
}
