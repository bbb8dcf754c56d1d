// Stands for kotlin's NoWhenBranchMatchedException; the argument is R8's merged-class id.
package Ea

fun w_2(id: Int) = NoWhenBranchMatchedException()
