/*
 * Wraps a nullable list of role codes as one value.
 */
package cn.calviria.core.access

data class AkRoleGroup(val codes: List<String>?)
