/*
 * Holds one employee's identity, contact number and optional role list.
 */
package cn.calviria.core.access

data class AkCoreEmployee(
    val id: String,
    val name: String,
    val jobId: String,
    val tel: String?,
    val roles: List<String>?
)
