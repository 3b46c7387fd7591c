/*
 * Shows a guide screen with a tab row, a horizontal pager of guide pages and a row of dot
 * indicators, all sized by the entries of AuthmeJPDLConst.guideInfoList. The selected tab and the
 * current pager page are kept in step by two LaunchedEffects: a tab click scrolls the pager, and a
 * page change writes its index back to the tab state. Each page is wrapped in a custom Layout that
 * records the tallest page height measured so far. The dots are pushed down by that height plus 72
 * dp so they sit below the page content. When a controller is given, its alternative action
 * navigates to the "input" route.
 */
package com.solsato.sdk.nfc.plugin.jp.driverlicense.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.solsato.sdk.nfc.plugin.jp.driverlicense.R
import com.solsato.sdk.nfc.ui.theme.authmeColorPrimary
import kotlin.math.max

@Composable
fun NFCGuideScreen(
    navController: NavController,
    controller: JpDriverLicenseScanButtonController? = null
) {
    // Starts at 0 and always mirrors the pager's current page through the effects at the end of
    // this function.
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    // The page count equals the list size, so an empty list gives no pages, no tabs and no dots.
    val pagerState = rememberPagerState { AuthmeJPDLConst.guideInfoList.size }
    // Height is stored in pixels and only ever grows, so a shorter page never pulls the dots back
    // up; for example, pages measuring 800 px and then 950 px leave 950.
    val maxGuidePageHeight = remember { mutableIntStateOf(0) }  // 記錄內容的最大高度
    val density = LocalDensity.current

    // 處理控制器事件
    LaunchedEffect(controller) {
        // The effect is keyed on the controller, so a new controller instance registers the
        // callback again; with a null controller nothing is registered.
        controller?.onAlternativeAction {
            navController.navigate("input")
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TabRow(
                selectedTabIndex = selectedTabIndex.intValue,
                containerColor = Color.White,
                contentColor = Color.Black
            ) {
                // One tab is created per guide entry with an empty content lambda, so the tabs
                // carry no label; a click only sets the index, and the pager follows through the
                // effect below.
                AuthmeJPDLConst.guideInfoList.forEachIndexed { index, _ ->
                    Tab(
                        selected = selectedTabIndex.intValue == index,
                        onClick = { selectedTabIndex.intValue = index }
                    ) {}
                }
            }

            // 顯示內容，HorizontalPager 和頁面指示器的對齊
            Box(
                modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // The pager and the dot row share the same Box, so the dots are overlaid at an
                // offset rather than stacked after the pager.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                    verticalAlignment = Alignment.Top
                ) { pageIndex ->
                    // 加入 Layout 來測量每個頁面的高度
                    Layout(
                        content = {
                            GuidePage(guideInfo = AuthmeJPDLConst.guideInfoList[pageIndex])  // 每頁的內容
                        },
                        measurePolicy = remember {
                            // Remembered once per page composition; it passes the incoming
                            // constraints straight to the single GuidePage child, places it at the
                            // origin and sizes the layout to the child.
                            object : MeasurePolicy {
                                override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
                                    val placeable = measurables.first().measure(constraints)
                                    val height = placeable.height
                                    val finalResult = layout(placeable.width, placeable.height) {
                                        placeable.place(0, 0) // 放置內容
                                    }
                                    // Updating this state during measurement makes the dot row,
                                    // which reads it, recompute its top padding; max keeps the
                                    // largest height seen across every page measured.
                                    maxGuidePageHeight.intValue = max(maxGuidePageHeight.intValue, height)
                                    return finalResult
                                  }
                            }
                        }
                    )
                }

                // 頁面指示器與內容的對齊
                Row(
                    modifier = Modifier
                        .padding(16.dp)
                        .align(Alignment.TopCenter) // 放在中間
                        .padding(top = with(density) { maxGuidePageHeight.intValue.toDp() } + 72.dp), // 根據頁面內容的高度放置指示器
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // One 10 dp circle is drawn per guide entry, matching the tab and page count.
                    for (i in 0 until AuthmeJPDLConst.guideInfoList.size) {
                        // Only the dot whose index equals the pager's current page gets the
                        // primary color; every other dot is light gray.
                        val color = if (i == pagerState.currentPage) authmeColorPrimary else Color.LightGray
                        Box(
                            modifier = Modifier
                                .size(10.dp)
                                .clip(CircleShape)
                                .background(color)
                        )
                    }
                }
            }
        }
    }

    // Handle page change based on selectedTabIndex
    LaunchedEffect(selectedTabIndex.intValue) {
        // Jumps to the selected tab's page without animation; it runs again each time the tab
        // index changes.
        pagerState.scrollToPage(selectedTabIndex.intValue)
    }

    // Automatically update selectedTabIndex when pagerState's currentPage changes
    LaunchedEffect(pagerState.currentPage) {
        // Swiping to page 2 sets the tab to 2, and the effect above then scrolls to page 2, where
        // the pager already is, so the two effects do not loop.
        selectedTabIndex.intValue = pagerState.currentPage
    }
}

/**
 * Every page repeats the same title and subtitle and varies only the image, title and description
 * taken from guideInfo; wrapContentHeight lets the wrapping Layout measure the page's natural
 * height.
 */
@Composable
fun GuidePage(guideInfo: GuideInfo) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 60 dp top padding counts toward the measured page height and so also pushes the dots
        // lower.
        Text(
            text = stringResource(R.string.sdk_ocr_jpn_nfcDrvingLicense_guide_title),
            color = Color.Black,
            fontSize = 22.sp,
            fontFamily = FontFamily.Monospace,
            modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 60.dp),
        )

        Text(
            text = stringResource(R.string.sdk_ocr_jpn_nfcDrvingLicense_guide_subtitle),
            color = Color.Gray,
            fontSize = 16.sp,
            fontFamily = FontFamily.Monospace,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            textAlign = TextAlign.Center
        )

        // 圖片與文字
        Image(
            painterResource(guideInfo.imgResId),
            contentDescription = null,
            modifier = Modifier.padding(top = 40.dp).size(100.dp).align(Alignment.CenterHorizontally)
        )

        // The caption and the description below it come from the resource IDs in guideInfo, so
        // each page shows its own text.
        Text(
            text = stringResource(guideInfo.titleResId),
            color = Color.Black,
            fontFamily = FontFamily.SansSerif,
            fontSize = 16.sp,
            modifier = Modifier.padding(top = 16.dp).align(Alignment.CenterHorizontally)
        )

        // Centered alignment keeps multi-line descriptions in line with the centered image and
        // caption above.
        Text(
            text = stringResource(guideInfo.descResId),
            color = Color.Gray,
            fontSize = 14.sp,
            fontFamily = FontFamily.Monospace,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            textAlign = TextAlign.Center
        )
    }
}
