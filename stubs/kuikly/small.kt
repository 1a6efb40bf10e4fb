// Stand-in for KuiklyUI's page annotation, read by the build's page-registry step (stubs/kuikly/ksp/pages.py).
package com.tencent.kuikly.core.annotations

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS)
annotation class Page(val name: String)
