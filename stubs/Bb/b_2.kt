// Stands for Koin's InstanceFactory; a is its bean definition.
package Bb

import org.koin.core.instance.InstanceFactory

typealias b_2 = InstanceFactory<*>

val InstanceFactory<*>.a get() = beanDefinition
