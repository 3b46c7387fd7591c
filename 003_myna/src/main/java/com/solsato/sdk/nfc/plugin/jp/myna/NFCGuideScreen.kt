/*
 * Shows a multi-step guide screen made of a tab row, a swipeable pager and a row of dot
 * indicators, along with a layout for a single guide page. The selected tab index and the pager
 * state are separate states that two effects keep in step. A tab click changes the index, which
 * restarts an effect that scrolls the pager, and a page change restarts an effect that receives
 * the same index state. The int state maxPageHeightPx is handed to the pager content and sets how
 * far down the dots are drawn. The scan action is installed again each time a different
 * scanButtonController is passed.
 */
package com.solsato.sdk.nfc.plugin.jp.myna

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.solsato.sdk.nfc.ui.theme.authmeColorPrimary

/**
 * The opt-in to ExperimentalFoundationApi covers the HorizontalPager and rememberPagerState calls
 * below; scanButtonController may be null and is passed to installScanAction unchanged.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun NFCGuideScreen(
    navController: NavController,
    scanButtonController: ScanButtonController? = null
) {
    // Starts at 0, the first tab. It is written by tab clicks and handed to both sync effects, so
    // this one state is where the two directions meet.
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    // The page count is read through a lambda from NfcGuideSteps.steps.size, which the tabs and
    // dots also use, so tab i, page i and dot i line up.
    val pagerState = rememberPagerState(pageCount = { NfcGuideSteps.steps.size })
    // Starts at 0, so until the pager content writes to it the dots sit only 72.dp below the outer
    // padding. Within this screen it is handed only to NfcGuidePagerContent and read only by the
    // dots row.
    val maxPageHeightPx = remember { mutableIntStateOf(0) }

    // Used to turn maxPageHeightPx's pixels into dp. For example, 300 px at density 2.0 gives 150.dp,
    // plus 72.dp, so the dots sit 222.dp below the 16.dp outer padding.
    val density = LocalDensity.current

    // Keyed on the controller, so installScanAction runs once on entry and again only when a
    // different controller, or null, is passed, not on every recomposition.
    LaunchedEffect(scanButtonController) {
        installScanAction(scanButtonController, navController)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        // Tab bar at the top
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            TabRow(
                selectedTabIndex = selectedTabIndex.intValue,
                containerColor = Color.White,
                contentColor = Color.Black,

                ) {
                // Each tab writes only its own forEachIndexed index, so the value stays within the
                // step count that TabRow expects.
                TabRowContent(selectedTabIndex)
            }

            Box(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // Horizontal Pager for pagination
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxSize(),
                    verticalAlignment = Alignment.Top
                ) {
                    // Content for each page
                    NfcGuidePagerContent(maxPageHeightPx)(this, it)
                }

                // Dots Indicator
                // Top padding follows the pixel offset stored in maxPageHeightPx
                Row(
                    modifier = Modifier
                        .padding(16.dp)
                        .align(Alignment.TopCenter)
                        .padding(top = with(density) { maxPageHeightPx.intValue.toDp() } + 72.dp), // Add a little extra space
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // One dot per step. The dot whose index equals currentPage gets the primary
                    // colour and the others are light grey, so the highlight follows swipes as
                    // well as tab clicks.
                    repeat(NfcGuideSteps.steps.size) { iteration ->
                        val color = if (iteration == pagerState.currentPage) authmeColorPrimary else Color.LightGray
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

    // LaunchedEffect to handle page changes via tab selection
    LaunchedEffect(selectedTabIndex.intValue) {
        // Keyed on the index value, so this restarts on every tab change.
        ScrollToPageEffect(pagerState, selectedTabIndex)(this)
    }

    // Update selectedTab based on current page
    LaunchedEffect(pagerState.currentPage) {
        // Keyed on currentPage, so this reruns after every swipe and after every scroll started by
        // the tab-keyed effect. Both effects share one selectedTabIndex state.
        SyncCurrentPageEffect(pagerState, selectedTabIndex)(this)
    }

}

/** One tab per step, each selecting its own index; the tabs themselves draw nothing. */
@Composable
private fun TabRowContent(selectedTabIndex: MutableIntState) =
    NfcGuideSteps.steps.forEachIndexed { index, _ ->
        Tab(
            selected = selectedTabIndex.intValue == index,
            onClick = { selectedTabIndex.intValue = index },
            content = EmptyTabContent as @Composable ColumnScope.() -> Unit,
        )
    }

/**
 * Every page repeats the same fixed title and subtitle, then shows the step's own image, title and
 * description from the resource ids in guideInfo. The height wraps the content, so taller text
 * makes a taller page.
 */
@Composable
fun GuidePage(guideInfo: GuideInfo) = Column(
    modifier = Modifier
        .fillMaxWidth()
        .wrapContentHeight()
        .padding(horizontal = 16.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally
) {
    Text(
        text = stringResource(id = R.string.sdk_ocr_nfcMyNumberCard_guide_title),
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .padding(top = 60.dp),
        color = Color.Black,
        fontSize = 22.sp,
        fontFamily = FontFamily.Monospace,
    )

    Text(
        text = stringResource(id = R.string.sdk_ocr_nfcMyNumberCard_guide_subtitle),
        modifier = Modifier.align(Alignment.CenterHorizontally),
        color = Color.Gray,
        fontSize = 16.sp,
        fontFamily = FontFamily.Monospace,
        textAlign = TextAlign.Center,
    )

    // A null contentDescription marks the image as decorative, so accessibility services skip it
    // and only the texts are read out.
    Image(
        painter = painterResource(id = guideInfo.imgResId),
        contentDescription = null,
        modifier = Modifier
            .padding(top = 40.dp)
            .size(100.dp)
            .align(Alignment.CenterHorizontally)
    )

    // The step-specific title sits 16.dp below the 100.dp image, and the description follows with
    // no extra gap.
    Text(
        text = stringResource(id = guideInfo.titleResId),
        modifier = Modifier
            .padding(top = 16.dp)
            .align(Alignment.CenterHorizontally),
        color = Color.Black,
        fontSize = 16.sp,
        fontFamily = FontFamily.SansSerif
    )

    Text(
        text = stringResource(id = guideInfo.descResId),
        modifier = Modifier.align(Alignment.CenterHorizontally),
        color = Color.Gray,
        fontSize = 14.sp,
        fontFamily = FontFamily.Monospace,
        textAlign = TextAlign.Center
    )
}
