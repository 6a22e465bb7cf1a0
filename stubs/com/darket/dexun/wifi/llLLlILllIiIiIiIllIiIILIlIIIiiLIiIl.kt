// Stand-in for the string obfuscator's runtime, which the full program ships; it decodes nothing.
package com.darket.dexun.wifi

object llLLlILllIiIiIiIllIiIILIlIIIiiLIiIl {
    fun iiliILlLlILlLIilLLLLiiilLILlIiIlillilii(data: ByteArray, key: ByteArray): String = ""
}
