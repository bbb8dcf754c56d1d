// kotlin-reflect's MemberSignature factory, which its shaded jar shows only as a static field.
package kotlin.reflect.jvm.internal.impl.load.kotlin

val memberSignatures: MemberSignature.Companion =
    MemberSignature::class.java.getField("Companion").get(null) as MemberSignature.Companion
