// Stand-in for the stores the app buys from, served from data.json on 127.0.0.1:8089 with Node's http
// module: the KartRocket (OpenCart) web API and cart pages, the WooCommerce REST API v3 (products,
// orders), and the JSON API that the Shopify Mobile Buy SDK stand-in (stubs/java) reads. Carts and
// orders are kept in memory.
const http = require('http');
const data = require('./data.json');

const port = 8089;
const store = data.Customer[0];
const products = data.Product;
const pageSize = 50;
const placeholder = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGPYsO8oAARVAjQQjkT9AAAAAElFTkSuQmCC', 'base64');
let cart = [];
const orders = [];

const find = id => products.find(p => p.productId === String(id));
const image = file => 'http://127.0.0.1:' + port + '/images/' + file;
const rupees = n => 'Rs.' + n.toLocaleString('en-IN', {minimumFractionDigits: 2});
const money = n => n.toFixed(2);
const sorts = {
  BEST_SELLING: (a, b) => a.bestSelling - b.bestSelling,
  TITLE_ASCENDING: (a, b) => a.name.localeCompare(b.name),
  TITLE_DESCENDING: (a, b) => b.name.localeCompare(a.name),
  PRICE_ASCENDING: (a, b) => a.salePrice - b.salePrice,
  PRICE_DESCENDING: (a, b) => b.salePrice - a.salePrice
};

// Every choice of one value per option, in order.
function combinations(options) {
  let all = [[]];
  for (const o of options) all = all.flatMap(c => o.values.map(v => c.concat([v])));
  return all;
}

function kartRocketProduct(p) {
  const d = p.details;
  const s3 = file => 'https://kartrocket-mtp.s3.amazonaws.com/triya/image/catalog/' + file;
  return {product: {
    id: p.productId, name: p.name, model: d.model, sku: p.sku, description: d.description,
    manufacturer: d.manufacturer, price: rupees(p.retailPrice),
    special: p.salePrice < p.retailPrice ? rupees(p.salePrice) : false,
    image: s3(d.images[0]), images: d.images.map(s3), quantity: String(d.quantity),
    points: d.points, reward: d.reward, href: p.url,
    attribute_groups: [{name: 'Specification', attribute: d.attributes}],
    discounts: d.discounts.map(x => ({quantity: String(x.quantity), price: rupees(x.price)})),
    options: d.options.map((o, i) => {
      const id = p.productId * 10 + i;
      return {product_option_id: String(id), option_id: String(i + 1), name: o.name, type: o.type,
        required: o.required ? '1' : '0',
        option_value: (o.values || []).map((v, j) => ({
          product_option_value_id: String(id * 10 + j), option_value_id: String((i + 1) * 10 + j),
          name: v.name, quantity: String(v.quantity), price_prefix: '+', price: v.price ? rupees(v.price) : false
        }))};
    })
  }};
}

function wooCommerceProduct(p) {
  const d = p.details;
  const choices = d.options.filter(o => o.values);
  const onSale = p.salePrice < p.retailPrice;
  return {product: {
    id: Number(p.productId), title: p.name, sku: d.model, type: choices.length ? 'variable' : 'simple',
    status: 'publish', permalink: p.url, price: money(p.salePrice), regular_price: money(p.retailPrice),
    sale_price: onSale ? money(p.salePrice) : null, on_sale: onSale,
    in_stock: d.quantity > 0, stock_quantity: d.quantity, managing_stock: true,
    description: d.description, short_description: '',
    categories: p.categoryId.filter(c => isNaN(c)),
    images: d.images.map((file, i) => ({id: p.productId * 10 + i, src: image(file), position: i})),
    attributes: choices.map((o, i) => ({name: o.name, position: i, visible: true, variation: true,
      options: o.values.map(v => v.name)})),
    variations: choices.length ? combinations(choices).map((c, k) => ({id: p.productId * 100 + k,
      attributes: c.map((v, i) => ({name: choices[i].name, option: v.name}))})) : []
  }};
}

function shopifyProduct(p) {
  const d = p.details;
  const options = d.options.filter(o => o.type === 'select' || o.type === 'radio');
  // Shopify gives a product without options of its own one default option.
  if (!options.length) options.push({name: 'Title', values: [{name: 'Default Title'}]});
  return {
    product_id: p.productId, title: p.name, body_html: d.description, vendor: d.manufacturer,
    available: p.isAvailable && d.quantity > 0,
    images: d.images.map(file => ({src: image(file)})),
    options: options.map((o, i) => ({id: String(p.productId * 10 + i), name: o.name})),
    variants: combinations(options).map((c, k) => {
      const extra = c.reduce((sum, v) => sum + (v.price || 0), 0);
      return {
        id: p.productId * 100 + k, title: c.map(v => v.name).join(' / ') || 'Default Title',
        price: money(p.salePrice + extra),
        compare_at_price: p.retailPrice > p.salePrice ? money(p.retailPrice + extra) : undefined,
        option_values: c.map((v, i) => ({option_id: String(p.productId * 10 + i), name: options[i].name, value: v.name}))
      };
    })
  };
}

function page(title, lines) {
  return [200, '<html><head><title>' + title + '</title></head><body><h1>' + title + '</h1><ul>' +
    lines.map(line => '<li>' + line + '</li>').join('') + '</ul></body></html>', 'text/html'];
}

function cartPage(title) {
  return page(title, cart.map(item => (find(item.product_id) || {name: item.product_id}).name + ' x ' + item.quantity +
    (item.option ? ' ' + JSON.stringify(item.option) : '')));
}

function kartRocket(method, q, body) {
  const route = q.get('route');
  if (route === 'feed/web_api/product') {
    if (q.get('key') !== store.kartrocketStoreKey) return [401, {error: 'Invalid key'}];
    const p = find(q.get('id') || q.get('productId'));
    return p ? [200, kartRocketProduct(p)] : [404, {error: 'Product not found'}];
  }
  if (route === 'checkout/cart/addMultiple' && method === 'POST') {
    const added = JSON.parse(new URLSearchParams(body).get('payload')).products;
    for (const item of added) {
      const same = cart.find(c => c.product_id === item.product_id && JSON.stringify(c.option) === JSON.stringify(item.option));
      if (same) same.quantity = String(Number(same.quantity) + Number(item.quantity));
      else cart.push(item);
    }
    return [200, {success: 'Added ' + added.length + ' product(s) to your shopping cart', total: cart.length}];
  }
  if (route === 'checkout/cart') {
    if (q.get('empty')) cart = [];
    return cartPage('Shopping Cart');
  }
  if (route === 'checkout/checkout') return cartPage('Checkout');
  return [404, {error: 'Unknown route'}];
}

function wooCommerce(method, q, body, productId) {
  if (q.get('consumer_key') !== store.woocommerceAppId || q.get('consumer_secret') !== store.woocommerceSecretKey) {
    return [401, {errors: [{code: 'woocommerce_api_authentication_error', message: 'Invalid consumer key or secret'}]}];
  }
  if (productId) {
    const p = find(productId);
    return p ? [200, wooCommerceProduct(p)] : [404, {errors: [{code: 'woocommerce_api_invalid_product_id', message: 'Invalid product ID'}]}];
  }
  if (method === 'GET') return [200, {orders}];
  const order = JSON.parse(body).order;
  if (!order) return [400, {errors: [{code: 'woocommerce_api_missing_order_data', message: 'No order data specified to create order'}]}];
  const number = 1001 + orders.length;
  let total = 0;
  const lineItems = (order.line_items || []).map((item, i) => {
    const p = find(item.product_id) || {name: '', salePrice: 0};
    total += p.salePrice * item.quantity;
    return Object.assign({id: number * 10 + i, name: p.name, price: money(p.salePrice), total: money(p.salePrice * item.quantity)}, item);
  });
  const paid = order.payment_details && order.payment_details.paid;
  const saved = Object.assign({}, order, {id: number, order_number: number, status: paid ? 'processing' : 'pending',
    currency: 'INR', total: money(total), created_at: new Date().toISOString(), line_items: lineItems});
  orders.push(saved);
  return [201, {order: saved}];
}

function shopify(path, q, headers) {
  if (headers.authorization !== 'Basic ' + Buffer.from(store.shopifyApiKey).toString('base64')) {
    return [401, {errors: 'Invalid API key'}];
  }
  const collection = path.match(/^\/buy\/collections\/([^/]+)\/products$/);
  let list;
  if (path === '/buy/products') {
    list = products.filter(p => (q.get('ids') || '').split(',').includes(p.productId));
  } else if (collection) {
    const id = decodeURIComponent(collection[1]);
    const start = (Number(q.get('page') || 1) - 1) * pageSize;
    list = products.filter(p => p.categoryId.includes(id)).sort(sorts[q.get('sort')] || sorts.BEST_SELLING).slice(start, start + pageSize);
  } else {
    return [404, {errors: 'Not Found'}];
  }
  return [200, {products: list.map(shopifyProduct)}];
}

function route(method, url, body, headers) {
  const q = url.searchParams;
  const path = url.pathname;
  const wc = path.match(/^\/wc-api\/v3\/(?:products\/(\d+)|orders)$/);
  if (path === '/index.php') return kartRocket(method, q, body);
  if (wc) return wooCommerce(method, q, body, wc[1]);
  if (path.startsWith('/buy/')) return shopify(path, q, headers);
  if (path.startsWith('/cart/')) {
    // Shopify's web checkout for a cart link of variant:quantity pairs.
    return page('Checkout', path.slice(6).split(',').filter(Boolean).map(pair => {
      const [variant, quantity] = pair.split(':');
      return (find(Math.floor(variant / 100)) || {name: variant}).name + ' x ' + quantity;
    }));
  }
  if (path.startsWith('/images/')) return [200, placeholder, 'image/png'];
  return [404, {error: 'Not found'}];
}

http.createServer((req, res) => {
  let body = '';
  req.on('data', chunk => body += chunk);
  req.on('end', () => {
    let answer;
    try {
      answer = route(req.method, new URL(req.url, 'http://127.0.0.1'), body, req.headers);
    } catch (e) {
      answer = [400, {error: e.message}];
    }
    const [status, out, type] = answer;
    res.writeHead(status, {'Content-Type': type || 'application/json'});
    res.end(typeof out === 'string' || Buffer.isBuffer(out) ? out : JSON.stringify(out));
  });
}).listen(port, '127.0.0.1', () => console.log('store server on http://127.0.0.1:' + port));
