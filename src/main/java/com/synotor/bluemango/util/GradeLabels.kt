/*
 * Turns a school grade number into a localized label: gradeToStringRes picks the string resource,
 * and getGradeLabel resolves it through the context, falling back to the unset label.
 */
package com.synotor.bluemango.util

import android.content.Context
import com.synotor.bluemango.android.R

/**
 * 静态年级展示文案：1～6 小学、7～9 初中、10～12 高中，其余显示未设置。
 */
internal object GradeLabels {

    fun getGradeLabel(context: Context, grade: Int?): String {
        // A null grade or any value outside 1..12, such as 0 or 13, maps to null here, so the
        // unset string is shown.
        val res = gradeToStringRes(grade)
        return context.getString(res ?: R.string.grade_unset)
    }

    fun gradeToStringRes(grade: Int?): Int? = when (grade) {
        1 -> R.string.grade_primary_1
        2 -> R.string.grade_primary_2
        3 -> R.string.grade_primary_3
        4 -> R.string.grade_primary_4
        5 -> R.string.grade_primary_5
        6 -> R.string.grade_primary_6
        7 -> R.string.grade_middle_1
        8 -> R.string.grade_middle_2
        9 -> R.string.grade_middle_3
        10 -> R.string.grade_high_1
        11 -> R.string.grade_high_2
        12 -> R.string.grade_high_3
        else -> null
    }
}
