package com.example.voiceapp.ui

import com.example.voiceapp.R
import org.junit.Assert.assertEquals
import org.junit.Test

class DrinkGuideRulesTest {
    @Test
    fun liquidColourFollowsIngredientWords() {
        assertEquals(R.drawable.ice, getIngredientRes("Лёд кубики"))
        assertEquals(R.drawable.liquid_na, getIngredientRes("Сок лайма"))
        assertEquals(R.drawable.liquid_na_2, getIngredientRes("Сахарный сироп"))
        assertEquals(R.drawable.liquid, getIngredientRes("Текила"))
    }

    @Test
    fun glassImagesFollowTypeAndFullness() {
        assertEquals(R.drawable.highball, getGlassRes("Highball", false))
        assertEquals(R.drawable.highball_full, getGlassRes("Highball", true))
        assertEquals(R.drawable.irishcoffee_full, getGlassRes("Irish Coffee", true))
        assertEquals(R.drawable.coupe_full, getGlassRes("coupe", false))
        assertEquals(R.drawable.margarita, getGlassRes("бокал", false))
    }
}
